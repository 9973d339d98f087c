/*
 * Settings screen that shows three saved choices (how many live events to display, the event
 * refresh interval and the controller refresh interval), lets the user change them through
 * single-choice dialogs, and handles logout and double-back exit. onCreate loads the label arrays,
 * binds views, attaches listeners, then init reads the stored indices from the "aSECUSYS_UserData"
 * preferences, seeds one RadioOnClick per setting and fills the labels. Each row sets the static
 * vtID before opening its dialog, and RadioOnClick.onClick branches on vtID to map the chosen
 * index into globaldata, persist the index and refresh that row's label.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.xmldata.globaldata;

public class GlobalSetingActivity extends Activity  {


    private Button mCancelAccountButton;
    private LinearLayout mTransEventsRefreshInterval, mControllerOnLineRefreshInterval, mDispEventsNums;
    private TextView mDispEventCountTextView, mControlTimeTextView, mEventTimeTextView;
    private LinearLayout mAboutSoftware, mSetingShortcutDoorLayout;

    String[] items;
    String[] EventsNumitems;

    /**
     * Tells RadioOnClick.onClick which setting the open dialog edits: 1 event count, 2 event
     * interval, 3 controller interval, 0 none. It is static, so every instance and every listener
     * sees the same value.
     */
    private static int vtID;

    /**
     * Time of the last Back press, starting at 0, so the first press always falls into the hint
     * branch.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // A second Back within 2000 ms exits; otherwise the hint is shown and the time
            // restarted. For example, presses at t and t+1500 exit, while t and t+2500 only show
            // the hint twice.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.gsPressAgainExit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // 退出
                finish();
                // The whole process is ended, not only this activity, so any other activity of the
                // app in the background ends with it.
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_seting);

        // Both interval dialogs share items, and the count dialog uses EventsNumitems; these must
        // be loaded before init, which indexes them to build the labels.
        items = getResources().getStringArray(R.array.gsTime_ArrayString);
        EventsNumitems = getResources().getStringArray(R.array.gsNum_ArrayString);

        // Views must be bound before listeners are attached and before init writes the labels, or
        // those calls would act on null fields.
        findViewById();
        setListener();
        init();

    }

    private void findViewById() {
        mCancelAccountButton = (Button) findViewById(R.id.setup_cancel_account);
        mTransEventsRefreshInterval = (LinearLayout) findViewById(R.id.setup_TransEventsRefreshInterval);
        mControllerOnLineRefreshInterval = (LinearLayout) findViewById(R.id.setup_ControllerOnLineRefreshInterval);
        mDispEventsNums = (LinearLayout) findViewById(R.id.setup_dispeventsnum);
        mAboutSoftware = (LinearLayout) findViewById(R.id.setup_about);

        mDispEventCountTextView = (TextView) findViewById(R.id.tw_globalEventCount);
        mControlTimeTextView = (TextView) findViewById(R.id.tw_globalControllerTime);
        mEventTimeTextView = (TextView) findViewById(R.id.tw_globalEventTime);

        mSetingShortcutDoorLayout = (LinearLayout) findViewById(R.id.setup_ShortcutDoor);
    }

    private void setListener() {
        mCancelAccountButton.setOnClickListener(view -> CancelAccountDialog());
        mTransEventsRefreshInterval.setOnClickListener(view -> {
            // vtID is set before the dialog opens so the shared onClick logic updates the event
            // interval rather than another setting.
            vtID=2;
            RefreshEventsDialog();
        });
        mControllerOnLineRefreshInterval.setOnClickListener(view -> {
            vtID=3;
            RefreshControllerDialog();
        });
        mDispEventsNums.setOnClickListener(view -> {
            vtID=1;
            DispEventsNumsDialog();
        });
        mAboutSoftware.setOnClickListener(view -> startActivity(new Intent(this, AboutSoftwareActivity.class)));
        mSetingShortcutDoorLayout.setOnClickListener(view -> startActivity(new Intent(this, ShortcutDoorControllerActivity.class)));
    }

    private void init() {
        // Starting at 0 means onClick only records the index and dismisses until a row has been
        // tapped.
        vtID=0;
        SharedPreferences userData = getSharedPreferences("aSECUSYS_UserData", MODE_PRIVATE);

        // 显示实时活动数目
        RadioDispEventsNumOnClick = new RadioOnClick(userData.getInt("gsRTimeEventNum", 1));
        // The stored value is a position in EventsNumitems, defaulting to 1 when unset, and is
        // used directly as an array index, so it must stay inside the array's bounds.
        mDispEventCountTextView.setText(EventsNumitems[userData.getInt("gsRTimeEventNum", 1)] + " ");

        // 显示读取控制器时间
        RadioRefreshControlTimeOnClick = new RadioOnClick(userData.getInt("gsRTimeControlTimes", 0));
        // Interval indices default to 0, the first entry of gsTime_ArrayString.
        mControlTimeTextView.setText(items[userData.getInt("gsRTimeControlTimes", 0)] + " ");

        // 显示读取事件时间
        RadioRefreshEventTimeOnClick = new RadioOnClick(userData.getInt("gsRTimeEventTimes", 0));
        mEventTimeTextView.setText(items[userData.getInt("gsRTimeEventTimes", 0)] + " ");

    }

    private void CancelAccountDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.gsLoginOut));
        builder.setMessage(getString(R.string.gsIsLoginOut));
        builder.setPositiveButton(getString(R.string.gsDone), (dialog, which) -> {
            // Logout clears the saved password and turns off the save-password and auto-login
            // flags, so the login screen opened next will not sign in again by itself.
            SharedPreferences.Editor edtLogin = getSharedPreferences("aSECUSYS_UserData", MODE_PRIVATE).edit();
            edtLogin.putString("Password","");
            edtLogin.putBoolean("SavePasswordFlag",false);
            edtLogin.putBoolean("AutoLoginFlag",false);
            edtLogin.apply();
            startActivity(new Intent(GlobalSetingActivity.this, LoginActivity.class));
            GlobalSetingActivity.this.finish();
            dialog.dismiss();
        });
        // Cancel closes the dialog without touching any stored data.
        builder.setNegativeButton(getString(R.string.gsCancel), (dialog, which) -> dialog.cancel());
        builder.create().show();

    }

    private void RefreshEventsDialog() {

        // The dialog preselects the listener's current index; the same listener object is reused
        // on every opening, so it reopens on the last choice made here.
        AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(getString(R.string.gsRealTimeEventsInterval))
                .setSingleChoiceItems(items, RadioRefreshEventTimeOnClick.getIndex(), RadioRefreshEventTimeOnClick)
                .create();
        // The list view is only kept in dialogListView; nothing in this activity reads it back.
        setDialogListView(dlg.getListView());
        dlg.show();
    }

    private void RefreshControllerDialog() {

        AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(getString(R.string.gsRealTimeControllerInterval))
                .setSingleChoiceItems(items, RadioRefreshControlTimeOnClick.getIndex(), RadioRefreshControlTimeOnClick)
                .create();
        setDialogListView(dlg.getListView());
        dlg.show();
    }

    private void DispEventsNumsDialog() {

        AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(getString(R.string.gsEventsMaxNumDisp))
                .setSingleChoiceItems(EventsNumitems, RadioDispEventsNumOnClick.getIndex(), RadioDispEventsNumOnClick)
                .create();
        setDialogListView(dlg.getListView());
        dlg.show();
    }

    private ListView dialogListView;

    public void setDialogListView(ListView dialogListView) {
        this.dialogListView = dialogListView;
    }

    private RadioOnClick RadioDispEventsNumOnClick;
    private RadioOnClick RadioRefreshControlTimeOnClick, RadioRefreshEventTimeOnClick;

    /**
     * Holds the chosen position for one setting; as an inner class it reaches the activity's
     * labels, arrays and preferences directly.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {

        private int index;

        public RadioOnClick(int index) {
            super();
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is updated before the vtID branch, so even with vtID 0 the next opening
            // preselects this choice.
            setIndex(which);
            SharedPreferences.Editor edtUser = getSharedPreferences("aSECUSYS_UserData", Activity.MODE_PRIVATE).edit();
            switch (vtID) {
                case 0:
                    break;
                case 1:
                    // The stored index maps to an event count by position, e.g. index 2 gives 50.
                    // The order here must match gsNum_ArrayString, or the label shown and the
                    // count used will differ. An index outside 0..3 leaves globaldata unchanged.
                    switch (this.index) {
                        case 0:
                            globaldata.gsRTimeEventNum = 10;
                            break;
                        case 1:
                            globaldata.gsRTimeEventNum = 20;
                            break;
                        case 2:
                            globaldata.gsRTimeEventNum = 50;
                            break;
                        case 3:
                            globaldata.gsRTimeEventNum = 100;
                            break;
                    }
                    // Only the position is stored, not the count; init turns it back into a label,
                    // while globaldata gets the mapped count.
                    edtUser.putInt("gsRTimeEventNum", this.index);
                    mDispEventCountTextView.setText(EventsNumitems[this.index] + " ");
                    break;
                case 2:
                    // The interval index maps by position to 0, 5, 10, 30 or 60, e.g. index 3
                    // gives 30; the order must match gsTime_ArrayString, and an index outside 0..4
                    // leaves globaldata unchanged.
                    switch (this.index) {
                        case 0:
                            globaldata.gsRTimeEventTimes = 0;
                            break;
                        case 1:
                            globaldata.gsRTimeEventTimes = 5;
                            break;
                        case 2:
                            globaldata.gsRTimeEventTimes = 10;
                            break;
                        case 3:
                            globaldata.gsRTimeEventTimes = 30;
                            break;
                        case 4:
                            globaldata.gsRTimeEventTimes = 60;
                            break;
                    }
                    // As with the count, the stored value is the list position, not the mapped
                    // interval.
                    edtUser.putInt("gsRTimeEventTimes", this.index);
                    mEventTimeTextView.setText(items[this.index] + " ");
                    break;
                case 3:
                    // Same position-to-interval mapping as the event interval, applied to the
                    // controller setting.
                    switch (this.index) {
                        case 0:
                            globaldata.gsRTimeControlTimes = 0;
                            break;
                        case 1:
                            globaldata.gsRTimeControlTimes = 5;
                            break;
                        case 2:
                            globaldata.gsRTimeControlTimes = 10;
                            break;
                        case 3:
                            globaldata.gsRTimeControlTimes = 30;
                            break;
                        case 4:
                            globaldata.gsRTimeControlTimes = 60;
                            break;
                    }
                    edtUser.putInt("gsRTimeControlTimes", this.index);
                    mControlTimeTextView.setText(items[this.index] + " ");
                    break;
            }
            // commit writes synchronously, so the new index is on disk before the dialog closes;
            // every branch shares this single editor and commit.
            edtUser.commit();
            dialog.dismiss();
        }

    }

}
