/*
 * Shows the fields of one device event read from globaldata.gSelectDevicedataDetail, with a button
 * that closes the screen. onCreate binds the views, wires the button, then fills the text, in that
 * order because the later steps use the fields set first.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zallelio.xmldata.globaldata;

public class DeviceEventsDetailActivity extends Activity {
    private TextView mEventTimeTextView,mEventCodeTextView,mEventNameTextView,mAddressNameTextView,mLineIdTextView,mDpuIdTextView,mDpuNameTextView,mDotIdTextView,mDotNameTextView;
    private Button mCancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_events_detail);
        findViewById();
        setListener();
        init();
    }
    /**
     * Private no-argument overload; its calls pass an id, so they reach Activity.findViewById and
     * not this method.
     */
    private void findViewById() {
        mEventTimeTextView = (TextView) findViewById(R.id.textView17);
        mEventCodeTextView = (TextView) findViewById(R.id.textView18);
        mEventNameTextView = (TextView) findViewById(R.id.textView19);
        mAddressNameTextView = (TextView) findViewById(R.id.textView20);
        mLineIdTextView = (TextView) findViewById(R.id.textView21);
        mDpuIdTextView = (TextView) findViewById(R.id.textView22);
        mDpuNameTextView = (TextView) findViewById(R.id.textView23);
        mDotIdTextView = (TextView) findViewById(R.id.textView24);
        mDotNameTextView = (TextView) findViewById(R.id.textView25);
        mCancelButton = (Button) findViewById(R.id.uCancel);
    }
    private void setListener() {
        mCancelButton.setOnClickListener((v) -> finish());
    }
    /**
     * Every text comes from one shared global object, which must be set before this activity
     * starts; the screen shows whatever event was selected last.
     */
    private void init() {
        mEventTimeTextView.setText(globaldata.gSelectDevicedataDetail.geteVTimeString());
        mEventCodeTextView.setText(globaldata.gSelectDevicedataDetail.geteVCodeString());
        mEventNameTextView.setText(globaldata.gSelectDevicedataDetail.geteVNameString());
        mAddressNameTextView.setText(globaldata.gSelectDevicedataDetail.getAddressNameString());
        mLineIdTextView.setText(globaldata.gSelectDevicedataDetail.getLineidString());
        mDpuIdTextView.setText(globaldata.gSelectDevicedataDetail.getdPUIDString());
        mDpuNameTextView.setText(globaldata.gSelectDevicedataDetail.getdPUNameString());
        mDotIdTextView.setText(globaldata.gSelectDevicedataDetail.getDotIDString());
        mDotNameTextView.setText(globaldata.gSelectDevicedataDetail.getDotNameString());
    }
}
