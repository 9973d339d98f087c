/*
 * Lists the door and button points of the controller held in globaldata.gSelectControlListdata and
 * lets the user send a state change for one row. Requests run on SearchQueryThread worker threads.
 * These call the web service and post either the reply text (what 1) or a failure (what 3) to
 * QueryReturnHandler. The handler parses the reply with SAXXmlService and then either rebuilds
 * every row or updates only the row that was changed. isLoadFlagBoolean is shared by the
 * five-second timer refresh, row clicks and the handler, so they start one request at a time;
 * OpenDoorFlagBoolean, set by the worker for a change request, tells the handler which kind of
 * reply arrived.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.ControlDotListdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lifecycle order: the constructor reads the door counts, onCreate builds the views and the timer,
 * init starts the first query when the controller reports online, and onDestroy cancels the timer.
 */
public class OpenDoorDotActivity extends Activity {

    /**
     * Offset added to a door row's dot id, after any halving, before a change request for that
     * door is sent; see the click listener in addViewItem.
     */
    private final int mStartOpenDot = 95;

    private LinearLayout mListItemsView;

    private Button mCancelButton;

    private TextView mTitleDoorDot;

    /**
     * Assigned from every parsed reply, query or change, before its error code is checked; being
     * static, it outlives this activity instance.
     */
    public static ArrayList<ControlDotListdata> objsControlDots = new ArrayList<ControlDotListdata>();

    public ProgressBar searchProgressBar;

    /**
     * Set just before a request thread starts and cleared when QueryReturnHandler handles any
     * message; while it is set, the timer task and row clicks start nothing.
     */
    private Boolean isLoadFlagBoolean = false;

    /**
     * Set to true by ChangeControllerDot on the worker thread before it calls the service, and
     * cleared by the handler on the reply or on a failure message; while true, a what 1 reply is
     * treated as a change result rather than a list to redraw.
     */
    private Boolean OpenDoorFlagBoolean = false;

    /**
     * Door count of the selected controller; compared with tDpuType, it decides whether door ids
     * are halved before a change request and which doors are listed.
     */
    private int tDoorCount;

    private int tDpuType;

    /**
     * Status code per displayed row, indexed by row position (listIndex - 1): 0 and 1 for button
     * rows, 2 for door rows. It holds 128 entries, so row positions must stay below 128.
     */
    private int[] stateArr = new int[128];

    /**
     * Position of the row last clicked; when the change reply arrives, the handler uses it both as
     * the child index in mListItemsView and as the stateArr index.
     */
    private int changeItemIndex;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; init relies on
     * these fields being set.
     */
    private void findViewById() {
        mTitleDoorDot = (TextView) findViewById(R.id.titleDoorDot);
        mCancelButton = (Button) findViewById(R.id.uCancel);
        mListItemsView = (LinearLayout) findViewById(R.id.ls_door_item_v);

        searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
    }

    private void setListener() {
        mCancelButton.setOnClickListener(clickListener);
    }

    /**
     * The title shows the controller name with an online or offline label; only an online
     * controller gets the first query and the periodic timer.
     */
    private void init() {
        boolean onLineFlag;
        String statusString;

        // Online means the connected string is exactly "True"; any other value, including a
        // different case, counts as offline.
        onLineFlag = globaldata.gSelectControlListdata.getConnectedString().equals("True");
        statusString = onLineFlag ? getString(R.string.gsOnLine) : getString(R.string.gsNotOnLine);
        mTitleDoorDot.setText(globaldata.gSelectControlListdata.getdPUNameString() + "  " + statusString);

        if (onLineFlag) {
            searchProgressBar.setVisibility(View.VISIBLE);
            isLoadFlagBoolean = true;
            // Kind 1 with zero id and state runs QueryControllerDot; the flag set just above keeps
            // the timer's immediate first run from starting a second query.
            new SearchQueryThread(
                    QueryReturnHandler).dostart(
                    1, 0,0);
            // With delay 0 and period 5000 ms, the task fires at once and then every five seconds
            // on the Timer's own thread, but it only starts a query when timerrunflag is set and
            // no request is pending. An offline controller never gets this schedule, so its timer
            // stays idle until onDestroy cancels it.
            timer.schedule(task, 0,5000);
            timerrunflag = true;
        }
    }

    /**
     * Runs before onCreate, so globaldata.gSelectControlListdata must already hold the selected
     * controller; parseInt throws NumberFormatException if either count string is not a plain
     * integer.
     */
    public OpenDoorDotActivity() {
        tDoorCount=Integer.parseInt(globaldata.gSelectControlListdata.getDoorCountString());
        tDpuType=Integer.parseInt(globaldata.gSelectControlListdata.getDpuTypeString());
    }

    Timer timer;
    TimerTask task;
    /**
     * Gate read by the timer task: set in init and onResume for an online controller, cleared in
     * onPause, so refreshes stop while the screen is not in front.
     */
    public Boolean timerrunflag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_door_dot);

        // The timer and task are created before init, which schedules them.
        timer=new Timer();
        task=new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; unlike a row click it leaves the progress bar alone,
                // so periodic refreshes show no loading state. Catching below keeps an exception
                // from ending the Timer's thread, which would stop all later ticks.
                if(timerrunflag)
                    if (!isLoadFlagBoolean){
                        try {
                            isLoadFlagBoolean = true;
                            new SearchQueryThread(
                                    QueryReturnHandler).dostart(
                                    1, 0,0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
            }
        };

        // Order matters: views are looked up before the listener is attached and before init
        // writes the title and the progress bar.
        findViewById();
        setListener();
        init();

    }

    @Override
    protected void onDestroy(){
        // Stops the timer thread and drops any scheduled ticks; a request thread that has already
        // started still posts its result to the handler.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        // Re-enables refreshes only for an online controller; an offline one never had a schedule.
        if (globaldata.gSelectControlListdata.getConnectedString().equals("True")) {
            timerrunflag=true;
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        // Pausing stops new timer queries; a request that is already running still completes and
        // is handled.
        timerrunflag=false;
        super.onPause();
    }

    /**
     * Inflates one row and appends it to mListItemsView, so rows must be added in listIndex order
     * for the child index to equal listIndex - 1. STATUS picks the look: 0 shows red text with
     * ic_disarm, and 1 shows green text with ic_arm. Any other status (doors are sent as 2) shows
     * ic_unlock when DotState is 1 and ic_lock otherwise; DotState is used only in that case.
     */
    private void addViewItem(int DotId,int STATUS,String Name,int listIndex,int DotState) {
        View itemViewView = LayoutInflater.from(this).inflate(R.layout.door_list_item, mListItemsView, false);
        itemViewView.setTag(STATUS);

        TextView tv_index = (TextView) itemViewView.findViewById(R.id.tv_index);
        tv_index.setText(String.valueOf(listIndex));

        TextView lb_dotid = (TextView) itemViewView.findViewById(R.id.lb_dotid);
        lb_dotid.setText(Name);
        lb_dotid.setTag(DotId);
        ImageView img_doticon = (ImageView) itemViewView.findViewById(R.id.img_doticon);
        LinearLayout linearLayout = (LinearLayout)itemViewView.findViewById(R.id.ll_dotstate);
        if(STATUS==0)
        {
            lb_dotid.setTextColor(Color.parseColor("#FF0000"));
            img_doticon.setBackground(ContextCompat.getDrawable(this,(R.drawable.ic_disarm)));
        }
        else if(STATUS==1){
            lb_dotid.setTextColor(Color.parseColor("#00FF00"));
            img_doticon.setBackground(ContextCompat.getDrawable(this,(R.drawable.ic_arm)));
        }
        else
        if(DotState==1)
        {
            img_doticon.setBackground(ContextCompat.getDrawable(this,(R.drawable.ic_unlock)));
        }
        else
            img_doticon.setBackground(ContextCompat.getDrawable(this,(R.drawable.ic_lock)));

        // Records the row's status so the click listener and the handler can read and update it by
        // position rather than from the view.
        stateArr[listIndex-1]=STATUS;
        
        // The listener captures DotId and listIndex but reads the status from stateArr on each
        // click, so a status flipped by a success reply is what the next click sends.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tempStatus;
                int tempDotId=DotId;
                changeItemIndex=listIndex-1;
                tempStatus=stateArr[changeItemIndex];
                // Door rows translate the dot id before sending. For example, dot id 3 on a
                // controller whose door count differs from its type becomes (3+1)/2 = 2, then 2 +
                // 95 = 97; with equal counts it becomes 3 + 95 = 98. Button rows (0 or 1) send
                // their dot id unchanged.
                if(tempStatus==2)
                {
                    if(tDoorCount!=tDpuType)
                        tempDotId=(tempDotId+1)/2;
                    tempDotId+=mStartOpenDot;
                }

                // A click while any request is pending is dropped with no feedback; otherwise the
                // progress bar shows and a kind 2 thread sends the change with the row's current
                // status.
                if (!isLoadFlagBoolean) {
                    isLoadFlagBoolean = true;
                    searchProgressBar.setVisibility(View.VISIBLE);
                    new SearchQueryThread(
                            QueryReturnHandler)
                            .dostart(
                                    2,
                                    tempDotId,
                                    tempStatus);
                }
            }
        });
        mListItemsView.addView(itemViewView);
    }

    /**
     * The only listener registered is on the cancel button, and it closes this screen; any other
     * id falls through without action.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uCancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on the UI thread and may touch views even though the messages come from worker
     * threads. Every message, success or failure, first hides the progress bar and clears the
     * pending flag.
     */
    private Handler QueryReturnHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i;
            searchProgressBar.setVisibility(View.INVISIBLE);
            isLoadFlagBoolean = false;

            switch (msg.what) {
                case 1:
                    // The reply arrives as the SoapObject's toString text, and only the part
                    // between the first '=' and the last ';' is passed to the XML parser. With no
                    // '=' the text starts at index 0; with no ';' the end index is -1, substring
                    // throws, and the catch-all below logs it.
                    String strSoap = msg.getData().getString("message");
                    int start = strSoap.indexOf("=");
                    int end = strSoap.lastIndexOf(";");
                    strSoap = strSoap.substring(start + 1,end);

                    try {
                        // Parsing also sets SAXXmlService.receErrorCode; only 0 counts as success,
                        // for both query and change replies.
                        objsControlDots = SAXXmlService.getControlDotListInfos(strSoap);
                        if(SAXXmlService.receErrorCode==0) {
                            // For a change reply the list is not redrawn; the clicked row's state
                            // and look are flipped in place through changeItemIndex, and a later
                            // query redraws the rows from server data.
                            if (OpenDoorFlagBoolean) {
                                OpenDoorFlagBoolean = false;

                                Toast.makeText(OpenDoorDotActivity.this, getString(R.string.gsRemoteDoorSuccess), Toast.LENGTH_SHORT).show();

                                View itemView=mListItemsView.getChildAt(changeItemIndex);
                                int itemStatus=stateArr[changeItemIndex];
                                TextView dotNameTextView;
                                ImageView dotIconImageView;
                                // A button row in state 0 becomes 1: the label's deploy string
                                // changes to the disarm string, the text turns green and the icon
                                // becomes ic_arm; state 1 is the reverse. String.replace swaps
                                // every occurrence of that string in the label, not only the
                                // suffix.
                                if(itemStatus==0)
                                {
                                    stateArr[changeItemIndex] = 1;
                                    dotNameTextView=(TextView)itemView.findViewById(R.id.lb_dotid);
                                    dotIconImageView=(ImageView)itemView.findViewById(R.id.img_doticon);
                                    dotNameTextView.setText(dotNameTextView.getText().toString().replace(getResources().getString(R.string.deployString), getResources().getString(R.string.disarmString)));
                                    dotNameTextView.setTextColor(Color.parseColor("#00FF00"));
                                    dotIconImageView.setBackground(ContextCompat.getDrawable(OpenDoorDotActivity.this,(R.drawable.ic_arm)));
                                }
                                else if(itemStatus==1){
                                    stateArr[changeItemIndex] = 0;
                                    dotNameTextView=(TextView)itemView.findViewById(R.id.lb_dotid);
                                    dotIconImageView=(ImageView)itemView.findViewById(R.id.img_doticon);
                                    dotNameTextView.setText(dotNameTextView.getText().toString().replace(getResources().getString(R.string.disarmString), getResources().getString(R.string.deployString)));
                                    dotNameTextView.setTextColor(Color.parseColor("#FF0000"));
                                    dotIconImageView.setBackground(ContextCompat.getDrawable(OpenDoorDotActivity.this,(R.drawable.ic_disarm)));
                                }
                                else{
                                    // A door row keeps status 2 and only shows the unlock icon
                                    // until the next query reply redraws it from the server's lock
                                    // state.
                                    dotIconImageView=(ImageView)itemView.findViewById(R.id.img_doticon);
                                    dotIconImageView.setBackground(ContextCompat.getDrawable(OpenDoorDotActivity.this,(R.drawable.ic_unlock)));
                                }

                            } else {
                                // A query reply with a null or empty list leaves the current rows
                                // in place. Otherwise every row is rebuilt, and listIndex restarts
                                // at 1 so stateArr positions line up with the new children.
                                if(objsControlDots!=null&&objsControlDots.size()>0) {
                                    mListItemsView.removeAllViews();
                                    int listIndex = 0;
                                    // Controllers whose model starts with "FPC" list doors by
                                    // position only. The model string must be at least three
                                    // characters long, or substring throws. The loop reads entries
                                    // 0 to tDoorCount - 1, so the reply must hold at least
                                    // tDoorCount entries.
                                    if (globaldata.gSelectControlListdata.getModelString().substring(0, 3).equals("FPC")) {
                                        for (i = 0; i < tDoorCount; i++) {
                                            // Only entries whose dot id is at most the door count
                                            // become rows, all of them door rows (status 2).
                                            if (Integer.parseInt(objsControlDots.get(i).getDotIDString()) <= tDoorCount)
                                            {
                                                listIndex++;
                                                int DotStatus = 0;
                                                // The door state comes from the entry whose dot id
                                                // equals this entry's LockID. The search covers only
                                                // the first tDoorCount entries, and with no match
                                                // the row shows as locked (DotState 0).
                                                for (int j = 0; j < tDoorCount; j++) {
                                                    if (objsControlDots.get(i).getLockID().equals(objsControlDots.get(j).getDotIDString())) {
                                                        DotStatus = Integer.parseInt(objsControlDots.get(j).getDotStateString());
                                                        break;
                                                    }
                                                }
                                                addViewItem(
                                                        Integer.parseInt(objsControlDots.get(i).getDotIDString()),
                                                        2,
                                                        objsControlDots.get(i).getDotNameString(),
                                                        listIndex,
                                                        DotStatus
                                                        );
                                            }
                                        }
                                    } else {
                                        // Other models scan every entry, listing type "1" as door
                                        // rows and type "5" as button rows and skipping all other
                                        // types.
                                        for (i = 0; i < objsControlDots.size(); i++) {
                                            ControlDotListdata dotData = objsControlDots.get(i);
                                            if (dotData.getDotTypeString().equals("1")) //door
                                            {
                                                // When the door count equals the controller type,
                                                // every door is listed; otherwise only odd dot ids
                                                // are, such as 1, 3 and 5 out of 1 to 6. The click
                                                // listener then maps id 5 to (5+1)/2 = 3 before
                                                // adding the offset.
                                                if (tDoorCount == tDpuType || Integer.parseInt(dotData.getDotIDString()) % 2 != 0) {
                                                    listIndex++;
                                                    int DotStatus = 0;
                                                    // Same LockID lookup as in the FPC branch, but over
                                                    // the whole list.
                                                    for (int j = 0; j < objsControlDots.size(); j++) {
                                                        if (dotData.getLockID().equals(objsControlDots.get(j).getDotIDString())) {
                                                            DotStatus = Integer.parseInt(objsControlDots.get(j).getDotStateString());
                                                            break;
                                                        }
                                                    }
                                                    addViewItem(
                                                            Integer.parseInt(dotData.getDotIDString()),
                                                            2,
                                                            dotData.getDotNameString(),
                                                            listIndex,
                                                            DotStatus
                                                    );
                                                }
                                            } else if (dotData.getDotTypeString().equals("5")) {//button
                                                // A button whose state string is "1" gets status 0
                                                // with the deploy suffix, and any other state gets
                                                // status 1 with the disarm suffix. The suffix,
                                                // joined with "_", is what the success path later
                                                // swaps.
                                                if (dotData.getDotStateString().equals("1")) {
                                                    listIndex++;
                                                    addViewItem(
                                                            Integer.parseInt(dotData.getDotIDString()),
                                                            0,//deploy
                                                            dotData.getDotNameString() + "_" + getResources().getString(R.string.deployString),
                                                            listIndex,
                                                            0);
                                                } else {
                                                    listIndex++;
                                                    addViewItem(
                                                            Integer.parseInt(dotData.getDotIDString()),
                                                            1,//disarm
                                                            dotData.getDotNameString() + "_" + getResources().getString(R.string.disarmString),
                                                            listIndex,
                                                            0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A nonzero error code gives feedback only for a change request; a
                            // failed query leaves the rows as they are, and the next timer tick
                            // tries again.
                            if (OpenDoorFlagBoolean) {
                                OpenDoorFlagBoolean = false;
                                Toast.makeText(OpenDoorDotActivity.this, getString(R.string.gsRemoteDoorFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        // Any exception from parsing or building rows, such as a non-numeric id or
                        // a bad index, is logged and the screen keeps its previous rows; the
                        // pending flag was already cleared above.
                        e.printStackTrace();
                    }
                    break;
                // Failure code posted by the worker when the service gave no response or threw. It
                // clears the change flag and shows a dialog whose single button opens
                // LoginActivity and closes this screen.
                case 3:
                    OpenDoorFlagBoolean = false;
                    new AlertDialog.Builder(OpenDoorDotActivity.this)
                            .setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    OpenDoorDotActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                            dialog.dismiss();
                                        }

                                    }).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-shot worker: dostart records the request kind and its arguments, then starts the thread,
     * and run dispatches kind 1 to QueryControllerDot and kind 2 to ChangeControllerDot. A Thread
     * can be started only once, so each request builds a new instance.
     */
    public class SearchQueryThread extends Thread {
        public Handler handler;
        public int selectKind;
        public int changeDotId;
        public int changedotstate;

        public void dostart(int selectKind, int changeDotId,int changedotstate) {
            this.selectKind = selectKind;
            this.changeDotId = changeDotId;
            this.changedotstate = changedotstate;
            // The fields are written before start, so run sees them through the happens-before
            // rule of Thread.start.
            start();
        }

        public SearchQueryThread(Handler handler) {
            this.handler = handler;
        }

        /**
         * Calls GetControllerDots for the selected controller with DotID fixed at "-1", then posts
         * the reply text as what 1 or a failure as what 3.
         */
        public void QueryControllerDot()//向WebService提出请求
        {
            String mTimeStampString = "";
            String mValidCodeString = "";

            // The timestamp is the current local time as a 14-digit string of year, month, day,
            // hour, minute and second.
            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                    "yyyyMMddHHmmss");
            java.util.Date curDate = new Date(System.currentTimeMillis());
            mTimeStampString = formatter.format(curDate);
            try {
                // ValidCode is the result of MD5util.getStringMD5String over the timestamp
                // followed by the stored password; an IOException is logged and the request still
                // goes out with the initial value.
                mValidCodeString = MD5util.getStringMD5String(mTimeStampString + globaldata.gPasswardString);
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Keys and values are built as parallel arrays of the same length and order, with each
            // value at the index of its key.
            String[] keys = { "AppKey", "TimeStamp", "LineID", "DpuID", "DotID",
                    "ValidCode" };
            Object[] values = new Object[] {
                    globaldata.gUserNameString,
                    mTimeStampString,
                    globaldata.gSelectControlListdata.getLineidString(),
                    globaldata.gSelectControlListdata.getdPUIDString(),
                    "-1",
                    mValidCodeString };

            SoapSerializationEnvelope mSoapInfo = null;

            WebserviceUtiler mWebService = new WebserviceUtiler(
                    "http://tempuri.org/",
                    "GetControllerDots",
                    globaldata.webServerURLString, keys, values);

            try {
                // If the call throws, mSoapInfo stays null; getResponse below then throws, and the
                // catch-all turns that into a what 3 failure message.
                mSoapInfo = mWebService.getWebServicesReturner();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }
            try {
                // A null response posts an empty what 3 message. A non-null one sends the body's
                // toString text under "message", the key the handler reads.
                if (mSoapInfo.getResponse() != null) {
                    SoapObject soObject = (SoapObject) mSoapInfo.bodyIn;
                    String strSoap = soObject.toString();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    msg.what = 1;
                    data.putString("message", strSoap);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } else {
                    System.out.println(" vote faile");
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                System.out.println("IO error");
                // Any exception here, including the null envelope case, becomes a what 3 message
                // that carries the exception text under "error".
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                msg.what = 3;
                data.putString("error", e.getMessage());
                msg.setData(data);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

        /**
         * Sends ChangeOneDotStatus for one dot with a Status and BacktoNormal pair chosen from
         * changedotstate, then posts the result the same way QueryControllerDot does.
         */
        public void ChangeControllerDot()
        {
            // Set before the request so the handler treats the next what 1 message as a change
            // result; it is written on this worker thread and read and cleared on the UI thread.
            OpenDoorFlagBoolean = true;

            String mTimeStampString = "";
            String mValidCodeString = "";

            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                    "yyyyMMddHHmmss");
            java.util.Date curDate = new Date(System.currentTimeMillis());
            mTimeStampString = formatter.format(curDate);
            try {
                mValidCodeString = MD5util.getStringMD5String(mTimeStampString + globaldata.gPasswardString);
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            String[] keys = { "AppKey", "TimeStamp", "LineID", "DpuID", "DotID","Status","BacktoNormal",
                    "ValidCode" };
            Object[] values;
            // Mapping by row status: 0 sends Status "2" with BacktoNormal "0", and 1 sends Status
            // "1" with BacktoNormal "0". Any other value (door rows) sends Status "1" with
            // BacktoNormal "1". changeDotId goes in as an Integer, unlike the string values around
            // it.
            if(changedotstate==0)//disarm -> deploy
                values = new Object[] {
                        globaldata.gUserNameString,
                        mTimeStampString,
                        globaldata.gSelectControlListdata.getLineidString(),
                        globaldata.gSelectControlListdata.getdPUIDString(),
                        changeDotId,
                        "2",//deploy
                        "0",//un backnormal
                        mValidCodeString };
            else if(changedotstate==1)//deploy -> disarm
                values = new Object[] {
                        globaldata.gUserNameString,
                        mTimeStampString,
                        globaldata.gSelectControlListdata.getLineidString(),
                        globaldata.gSelectControlListdata.getdPUIDString(),
                        changeDotId,
                        "1",//disarm
                        "0",//un backnormal
                        mValidCodeString };
            else//unlock
                values = new Object[] {
                        globaldata.gUserNameString,
                        mTimeStampString,
                        globaldata.gSelectControlListdata.getLineidString(),
                        globaldata.gSelectControlListdata.getdPUIDString(),
                        changeDotId,
                        "1",//disarm
                        "1",//backnormal
                        mValidCodeString };

            SoapSerializationEnvelope mSoapInfo = null;

            WebserviceUtiler mWebService = new WebserviceUtiler(
                    "http://tempuri.org/",
                    "ChangeOneDotStatus",
                    globaldata.webServerURLString, keys, values);

            try {
                mSoapInfo = mWebService.getWebServicesReturner();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            }
            // Same reply handling as the query; the handler cannot tell which service answered,
            // and only OpenDoorFlagBoolean separates the two.
            try {
                if (mSoapInfo.getResponse() != null) {
                    SoapObject soObject = (SoapObject) mSoapInfo.bodyIn;
                    String strSoap = soObject.toString();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    msg.what = 1;
                    data.putString("message", strSoap);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } else {
                    System.out.println(" vote faile");
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                System.out.println("IO error");
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                msg.what = 3;
                data.putString("error", e.getMessage());
                msg.setData(data);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            // Kinds other than 1 and 2 end the thread without posting any message.
            switch (selectKind) {
                case 1:
                    QueryControllerDot();
                    break;
                case 2:
                    ChangeControllerDot();
                    break;
                default:
                    break;
            }
        }

    }

    // use SAX to parse XML
    public static class SAXXmlService extends DefaultHandler {

        /**
         * Record for the Item element being parsed, null outside an Item, so field elements other
         * than ErrCode are expected inside one.
         */
        private ControlDotListdata controlDotListdata = null;
        /**
         * Name of the most recently opened element, cleared at every end tag; a parent's end tag
         * comes after its children's, so it never applies text.
         */
        private String currentTag = null;
        /**
         * Static result list, replaced by startDocument on each parse and returned by
         * getControlDotListInfos.
         */
        private static ArrayList<ControlDotListdata> controlDotListdatasArr;
        /**
         * Static error code, written only when an ErrCode element appears, so a reply without one
         * keeps the value from the previous parse.
         */
        private static int receErrorCode;

        /**
         * Text gathered for the current element; characters can arrive in several chunks, so they
         * are appended and read at the end tag.
         */
        private StringBuffer soapResults;

        /**
         * Builds a parser and runs a fresh handler instance over the stream that
         * globaldata.readXmlInputStream builds from the string, then returns the static list
         * filled during that parse. Parse errors reach the caller as exceptions.
         */
        public static ArrayList<ControlDotListdata> getControlDotListInfos(
                String SoapXMLString) throws Exception {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // keep external entities in the server response from being resolved
            try {
                // A factory that does not recognise a feature throws here; the error is logged and
                // parsing continues with the factory's defaults.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }
            SAXParser saxParser = saxParserFactory.newSAXParser();
            SAXXmlService saxXmlService = new SAXXmlService();
            saxParser.parse(globaldata.readXmlInputStream(SoapXMLString),
                    saxXmlService);
            return controlDotListdatasArr;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // A new list is made for each document, so rows from an earlier reply never mix in.
            controlDotListdatasArr = new ArrayList<ControlDotListdata>();
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attrs) throws SAXException {
            super.startElement(namespaceURI, localName, qName, attrs);
            // Item is matched case-sensitively, while the field names below are compared ignoring
            // case.
            if (localName.equals("Item")) {
                controlDotListdata = new ControlDotListdata();
            }
            currentTag = localName;
            // A new buffer at each element start discards text seen between elements, such as
            // whitespace inside an Item before its first child.
            soapResults = new StringBuffer();
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
            super.endElement(namespaceURI, localName, qName);
            if (currentTag != null) {
                String strsoapResults = soapResults.toString();
                // Example: for <Item><DotID>3</DotID></Item>, Item opens a record and DotID
                // becomes currentTag. The text "3" is collected and stored with setDotIDString at
                // </DotID>. At </Item> currentTag is null, so field handling is skipped and the
                // record is added. ErrCode must hold an integer, or parseInt throws and the whole
                // parse fails.
                if ("ErrCode".equalsIgnoreCase(currentTag)) {
                    receErrorCode = Integer.parseInt(strsoapResults);
                }
                else {
                    // Unknown element names are ignored, so extra fields in the reply do not break
                    // parsing.
                    if ("LineID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setLineidString(strsoapResults);
                    }else if ("LineName".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setLineNameString(strsoapResults);
                    }else if ("DPUID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setdPUIDString(strsoapResults);
                    }else if ("DPUName".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setdPUNameString(strsoapResults);
                    } else if ("DotID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setDotIDString(strsoapResults);
                    }
                    else if ("DotName".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setDotNameString(strsoapResults);
                    }
                    else if ("DotType".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setDotTypeString(strsoapResults);
                    }
                    else if ("DotState".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setDotStateString(strsoapResults);
                    }
                    else if ("DotByHand".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setDotByHandString(strsoapResults);
                    }
                    else if ("SensorID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setSensorID(strsoapResults);
                    }
                    else if ("LockID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setLockID(strsoapResults);
                    }
                    else if ("OpenButtonID".equalsIgnoreCase(currentTag)) {
                        controlDotListdata.setOpenButtonID(strsoapResults);
                    }
                }
            }
            soapResults = null;
            currentTag = null;
            // Item records are added only at their end tag, so the list keeps the order of the
            // reply.
            if (localName.equals("Item")) {
                controlDotListdatasArr.add(controlDotListdata);
                controlDotListdata = null;
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Text outside an open leaf element is dropped, because currentTag is null after every
            // end tag.
            if (currentTag != null) {
                String value = new String(ch, start, length);
                soapResults.append(value);
            }
        }
    }
}
