package com.zallelio.asphinx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zallelio.xmldata.globaldata;

public class DeviceEventsDetailActivity extends Activity {
    private TextView mTextView2,mTextView3,mTextView4,mTextView5,mTextView6,mTextView7,mTextView8,mTextView9,mTextView10;
    private Button mCancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_events_detail);
        findViewById();
        setListener();
        init();
    }
    private void findViewById() {
        mTextView2 = (TextView) findViewById(R.id.textView17);
        mTextView3 = (TextView) findViewById(R.id.textView18);
        mTextView4 = (TextView) findViewById(R.id.textView19);
        mTextView5 = (TextView) findViewById(R.id.textView20);
        mTextView6 = (TextView) findViewById(R.id.textView21);
        mTextView7 = (TextView) findViewById(R.id.textView22);
        mTextView8 = (TextView) findViewById(R.id.textView23);
        mTextView9 = (TextView) findViewById(R.id.textView24);
        mTextView10 = (TextView) findViewById(R.id.textView25);
        mCancelButton = (Button) findViewById(R.id.uCancel);;
    }
    private void setListener() {
        mCancelButton.setOnClickListener((v) -> finish());
    }
    private void init() {
        mTextView2.setText(globaldata.gSelectDevicedataDetail.geteVTimeString());
        mTextView3.setText(globaldata.gSelectDevicedataDetail.geteVCodeString());
        mTextView4.setText(globaldata.gSelectDevicedataDetail.geteVNameString());
        mTextView5.setText(globaldata.gSelectDevicedataDetail.getAddressNameString());
        mTextView6.setText(globaldata.gSelectDevicedataDetail.getLineidString());
        mTextView7.setText(globaldata.gSelectDevicedataDetail.getdPUIDString());
        mTextView8.setText(globaldata.gSelectDevicedataDetail.getdPUNameString());
        mTextView9.setText(globaldata.gSelectDevicedataDetail.getDotIDString());
        mTextView10.setText(globaldata.gSelectDevicedataDetail.getDotNameString());
    }
}
