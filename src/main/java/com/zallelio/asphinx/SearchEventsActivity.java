/*
 * Shows a live, polled list of either card events or device events, lets the user switch between
 * the two kinds and pull to refresh, and opens a detail screen for a tapped row. Each query runs
 * on a new SearchQueryThread, which signs a SOAP request with an MD5 of a timestamp plus the
 * stored password and posts the raw response text to QueryReturnHandler on the main thread. The
 * handler cuts the XML out of that text, parses it with SAXXmlService, adds the new entries to the
 * front of the static event list and the adapter rows, and trims both to
 * globaldata.gsRTimeEventNum. The static flag misCardEventFlagBoolean picks the request method,
 * the parser branch and the click target; autoeventID carries the last AutoID of one response into
 * the next request; isLoadFlagBoolean keeps at most one query running.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.TransCarddata;
import com.zallelio.xmldata.TransDevicedata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen that implements the pull-down list callbacks, so onRefresh and onLoadMore are called by
 * mPullDownView once it is registered in onCreate.
 */
public class SearchEventsActivity extends Activity implements PullDownListView.OnRefreshListioner {
    /**
     * Posts the delayed work of the pull-down callbacks; it is separate from handler, so
     * onDestroy's removeCallbacks on handler does not cancel these posts.
     */
    private Handler mHandler = new Handler();
    private PullDownListView mPullDownView;
    private ListView mListevents;
    /**
     * Card events in the order shown, newest batch first; static, so the list outlives this
     * instance and is rebuilt only by init.
     */
    public   static ArrayList<TransCarddata> objsCardevents;
    /**
     * Device events in the order shown; it mirrors listItem while the device mode is active, in
     * the same way objsCardevents does for cards.
     */
    public   static    ArrayList<TransDevicedata> objsDeviceevents;
    /**
     * Sent as the AutoID request parameter; the parser overwrites it with each AutoID the server
     * returns, except "-1", and a refresh, a mode switch or init resets it to "0".
     */
    public  static String autoeventID="0";
    /**
     * True for card mode, false for device mode; static because the static nested SAXXmlService
     * reads it to choose which list and record type to fill.
     */
    private static Boolean misCardEventFlagBoolean;
    /**
     * Set when a query starts and cleared in QueryReturnHandler for every result, so the timer, a
     * refresh or a mode button never start a second query while one is running.
     */
    private Boolean isLoadFlagBoolean=false;
    /**
     * Asks the next non-empty result to wipe both event lists and the rows before adding; if a
     * result comes back empty, the flag stays set until one has entries.
     */
    private Boolean ChangeDispDataClearFlag =false;
    /**
     * Tells QueryReturnHandler to flip misCardEventFlagBoolean when the result arrives, so the
     * mode changes only after the switch query has answered.
     */
    private Boolean changeSwitchFlagBoolean=false;
    /**
     * Time of the last first press of the back key, in milliseconds since the epoch.
     */
    private  long mExitTime;
    private Button mSearcholdevents;
    private Button mCardevents;
    private Button mDeviceevents;
    private ProgressBar mSearchProgressBar;
    private TextView mLvtitle;
    /**
     * Backing rows of listItemAdapter; each map holds the two keys the adapter binds, and its
     * order must match the active event list index for index.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private SimpleAdapter listItemAdapter;

    /**
     * Exits on a second back press within 2000 ms: the first press shows a toast and records the
     * time, and a press within the window finishes and kills the process.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //双击返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With mExitTime still 0 on the first press, the difference is the full current time,
            // so the first press always takes the toast branch.
            if ((System.currentTimeMillis()-mExitTime) > 2000)
            {
                Toast.makeText(this, this.getString(R.string.gsPressAgainExit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else
            {
                finish();
                // Kills the whole process right after finish, so no other screen of the app stays
                // alive after the second press.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // The back key is consumed in both branches, so the default back action never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Main-thread handler that drives the periodic poll in runnable; onResume, onPause and
     * onDestroy add and remove that callback.
     */
    private Handler handler = new Handler();
    /**
     * Periodic poll that starts a query in the current mode, then schedules itself again after
     * gsRTimeEventTimes seconds.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            //定时刷新
            if( !isLoadFlagBoolean)
            {
                isLoadFlagBoolean=true;
                mSearchProgressBar.setVisibility(View.VISIBLE);
                // Each query needs a new thread object, because a Java Thread can be started only
                // once.
                SearchQueryThread thread = new SearchQueryThread(QueryReturnHandler);
                if(misCardEventFlagBoolean)
                {
                    thread.dostart(1);
                }
                else
                {
                    thread.dostart(2);
                }
            }
            // The repost is unconditional, so the poll continues until onPause or onDestroy
            // removes it; for example, gsRTimeEventTimes 10 gives a tick every 10000 ms.
            handler.postDelayed(this,globaldata.gsRTimeEventTimes*1000);
        }
    };
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Starts the poll only when an interval is set; with gsRTimeEventTimes 0 the runnable is never
     * posted, so no auto-refresh happens.
     */
    public void onResume() {
        if(globaldata.gsRTimeEventTimes!=0)
        {
            handler.postDelayed(runnable, globaldata.gsRTimeEventTimes*1000);
        }
        super.onResume();
    }

    /**
     * Stops the poll while the screen is hidden; onResume posts it again with a full delay.
     */
    public void onPause() {
        if(globaldata.gsRTimeEventTimes!=0)
        {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_events);
        // Card mode is the default on every creation, so the first query and the SAX parse both
        // use the card branch.
        misCardEventFlagBoolean=true;
        findViewById();  //初始化视图ID
        setListener();
        // init starts the first query before the adapter exists; this works because
        // QueryReturnHandler runs on the main thread, which only handles the result after onCreate
        // has built listItem and the adapter.
        init();//开始首次搜索
        mPullDownView = (PullDownListView) findViewById(R.id.sreach_oldevents_list);
        mPullDownView.setRefreshListioner(this);
        // The rows go into the pull-down view's inner list, which replaces the list looked up in
        // findViewById.
        mListevents= mPullDownView.mListView;
        // Load-more is switched off; onLoadMore only closes the footer after a delay.
        mPullDownView.setMore(false);

        //生成动态数组，加入数据
        listItem = new ArrayList<HashMap<String, Object>>();

        //为动态数组与listViw创建适配器
        listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.list_items,

                new String[] { "ItemTitle", "ItemText" },
                new int[] { R.id.ItemTitle, R.id.ItemText }
        );

        //为listViw添加适配器
        mListevents.setAdapter(listItemAdapter);
        // Tapping a row copies the event at position minus one into globaldata and opens the
        // detail screen for the active mode, so position 1 maps to index 0.
        mListevents.setOnItemClickListener((parent, view, position, id) -> {
            if(misCardEventFlagBoolean)
            {
                // With no events loaded, the previous selection in globaldata stays and the detail
                // screen still opens.
                if(objsCardevents!=null)
                {
                    if(objsCardevents.size()>0)
                    {
                        globaldata.gSelectCarddataDetail=new TransCarddata();
                        // The fresh TransCarddata made on the line above is replaced at once by
                        // the list element, so globaldata holds the same object as objsCardevents.
                        globaldata.gSelectCarddataDetail= objsCardevents.get(position-1);
                    }
                }
                SearchEventsActivity.this.startActivity(new Intent(SearchEventsActivity.this, CardEventsDetailActivity.class));
            }
            else
            {
                if(objsDeviceevents!=null)
                {
                    if(objsDeviceevents.size()>0)
                    {
                        globaldata.gSelectDevicedataDetail=new TransDevicedata();
                        globaldata.gSelectDevicedataDetail= objsDeviceevents.get(position-1);
                    }
                }
                SearchEventsActivity.this.startActivity(new Intent(SearchEventsActivity.this, DeviceEventsDetailActivity.class));

            }
        });

        mListevents.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
        });
    }

    /**
     * Pull-to-refresh waits 1500 ms and then, if no query is running, reloads the active mode from
     * AutoID "0" and marks the next result to replace the list rather than add to it.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(() -> {
            // If a query is already running, nothing starts here and the pull indicator is closed
            // when that query's result arrives.
            if( !isLoadFlagBoolean)
            {
                isLoadFlagBoolean=true;
                autoeventID="0";
                ChangeDispDataClearFlag =true;
                SearchQueryThread thread = new SearchQueryThread(QueryReturnHandler);
                if(misCardEventFlagBoolean)
                {
                    thread.dostart(1);
                }
                else
                {
                    thread.dostart(2);
                }
            }
        },1500);

    }
    /**
     * Load-more fetches nothing; it only closes the footer 1500 ms later.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(() -> {
            mPullDownView.onLoadMoreComplete();
        },1500);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }
    /**
     * Receives query results on the main thread. Code 1 carries the response text under "message";
     * code 3 means the call failed or returned nothing. Any result hides the progress bar, ends
     * the pull refresh and clears isLoadFlagBoolean first, so a new query may start even if
     * parsing then fails.
     */
    Handler QueryReturnHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            mPullDownView.onRefreshComplete();
            mPullDownView.setMore(false);
            isLoadFlagBoolean=false;
            switch (msg.what) {
                case 1:
                    String str = msg.getData().getString("message");
                    // Keeps the text between the first '=' and the last ';' of the SoapObject
                    // string; for "R{Result=<x/>; }" that leaves "<x/>".
                    str=str.substring(str.indexOf("=")+1,str.lastIndexOf(";"));
                    try {
                        ArrayList<TransCarddata> objs=null;
                        ArrayList<TransDevicedata>  objsdevices=null;
                        // A pending mode switch is applied here, before parsing, because
                        // SAXXmlService reads misCardEventFlagBoolean to decide which list to
                        // build.
                        if(changeSwitchFlagBoolean) {
                            changeSwitchFlagBoolean=false;
                            misCardEventFlagBoolean = !misCardEventFlagBoolean;
                            listItem.clear();
                            listItemAdapter.notifyDataSetChanged();
                        }
                        if(misCardEventFlagBoolean)
                        {
                            objs=new ArrayList<TransCarddata>();
                            objs= SAXXmlService.getTransCardInfos(str);
                            // The parser keeps its result in a static field; nulling it here means
                            // the next parse cannot hand back this batch again.
                            SAXXmlService.transCarddataArr = null;
                            if (objs != null) {
                                if (objs.size() > 0) {
                                    // The clear waits until new entries exist, so a refresh or
                                    // switch that returns no events leaves the old event lists on
                                    // screen.
                                    if (ChangeDispDataClearFlag) {
                                        ChangeDispDataClearFlag = false;
                                        objsCardevents.clear();
                                        objsDeviceevents.clear();
                                        listItem.clear();
                                    }
                                    // New entries go to the front, keeping the list newest-batch
                                    // first while the order inside each batch stays as parsed.
                                    objsCardevents.addAll(0, objs);
                                    //生成动态数组，加入数据
                                    ArrayList<HashMap<String, Object>> listItemTemp = new ArrayList<HashMap<String, Object>>();

                                    for (TransCarddata obj : objs) {
                                        // Title is the formatted event time, then two spaces and
                                        // the event name when the name is present.
                                        StringBuffer strTitleItem=new StringBuffer();
                                        strTitleItem.append(obj.geteVTimeString());
                                        if(obj.geteVNameString()!=null)
                                        {
                                            strTitleItem.append("  "+obj.geteVNameString());
                                        }
                                        // Body is the card number, then the personnel name, last
                                        // name and dot name, each added only when not null, with
                                        // one space before the last name and two before the
                                        // others.
                                        StringBuffer strContextItem=new StringBuffer();
                                        strContextItem.append(obj.getCardNOString());
                                        if(obj.getPersonnelNameString()!=null)
                                        {
                                            strContextItem.append("  "+obj.getPersonnelNameString());
                                        }
                                        if(obj.getLastNameString()!=null)
                                        {
                                            strContextItem.append(" "+obj.getLastNameString());
                                        }
                                        if(obj.getDotNameString()!=null)
                                        {
                                            strContextItem.append("  "+obj.getDotNameString());
                                        }
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("ItemTitle", strTitleItem);
                                        map.put("ItemText", strContextItem);
                                        listItemTemp.add(map);
                                    }
                                    // Rows are prepended in the same order as objsCardevents
                                    // above, so row i and event i stay paired for the click
                                    // handler.
                                    listItem.addAll(0, listItemTemp);
                                    // Trims the oldest entries to the cap; with a cap of 50 and 53
                                    // entries, index 50 is removed three times from both lists,
                                    // dropping the last three.
                                    while(objsCardevents.size()>globaldata.gsRTimeEventNum)
                                    {
                                        objsCardevents.remove(globaldata.gsRTimeEventNum);
                                        listItem.remove(globaldata.gsRTimeEventNum);
                                    }
                                    listItemAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        else

                        {
                            // Device branch: same flow as the card branch, with rows built from
                            // the device fields.
                            objsdevices=new ArrayList<TransDevicedata>();
                            objsdevices=SAXXmlService.getTransDeviceInfos(str);
                            SAXXmlService.transDevicedataArr=null;
                            if(objsdevices!=null)
                            {
                                if(objsdevices.size()>0)
                                {
                                    if( ChangeDispDataClearFlag)
                                    {
                                        ChangeDispDataClearFlag =false;
                                        objsCardevents.clear();
                                        objsDeviceevents.clear();
                                        listItem.clear();
                                    }
                                    objsDeviceevents.addAll(0,objsdevices);
                                    //生成动态数组，加入数据
                                    ArrayList<HashMap<String, Object>> listItemTemp = new ArrayList<HashMap<String, Object>>();

                                    for (TransDevicedata obj : objsdevices) {
                                        StringBuffer strTitleItem=new StringBuffer();
                                        strTitleItem.append(obj.geteVTimeString());
                                        if(obj.geteVNameString()!=null)
                                        {
                                            strTitleItem.append("  "+obj.geteVNameString());
                                        }
                                        StringBuffer strContextItem=new StringBuffer();
                                        // Body is the DPU name, then two spaces and the dot name
                                        // when present.
                                        strContextItem.append(obj.getdPUNameString());
                                        if(obj.getDotNameString()!=null)
                                        {
                                            strContextItem.append("  "+obj.getDotNameString());
                                        }

                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("ItemTitle", strTitleItem);
                                        map.put("ItemText", strContextItem);
                                        listItemTemp.add(map);
                                    }
                                    listItem.addAll(0,listItemTemp);
                                    while(objsDeviceevents.size()>globaldata.gsRTimeEventNum)
                                    {
                                        objsDeviceevents.remove(globaldata.gsRTimeEventNum);
                                        listItem.remove(globaldata.gsRTimeEventNum);
                                    }
                                    listItemAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }catch (IOException | SAXException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows a failure dialog whose only button opens the login screen and finishes
                // this one; the case then falls through to the default break.
                case 3:
                    new AlertDialog.Builder(SearchEventsActivity.this)
                            .setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel),
                                    (dialog1, which) -> {
                                SearchEventsActivity.this.startActivity(new Intent(SearchEventsActivity.this, LoginActivity.class));
                                SearchEventsActivity.this.finish();
                                dialog1.dismiss();
                            })
                            .show();
                default:
                    break;

            }
        }
    };
    // Functions for User Interface class ----------------
    private void findViewById() {
        mSearcholdevents = (Button) findViewById(R.id.bt_queryoldevent);
        mCardevents= (Button) findViewById(R.id.bt_cardevent);
        mDeviceevents= (Button) findViewById(R.id.bt_deviceevent);
        mSearchProgressBar= (ProgressBar) findViewById(R.id.searchProgressBar);
        mListevents=(ListView) findViewById(R.id.list);
        mLvtitle=(TextView) findViewById(R.id.lvtitlestatus);
    }
    /**
     * Wires the query-setup button and the two mode buttons.
     */
    private void setListener() {
        mSearcholdevents.setOnClickListener(view -> {
            SearchEventsActivity.this.startActivity(new Intent(SearchEventsActivity.this, QueryEventsSetupActivity.class));
        });
        mCardevents.setOnClickListener(view -> {

            // The card button acts only in device mode with no query running; it resets AutoID,
            // marks the result to replace the list and to flip the mode, and starts a card query.
            if (!isLoadFlagBoolean&&!misCardEventFlagBoolean) {
                autoeventID="0";
                ChangeDispDataClearFlag =true;
                changeSwitchFlagBoolean=true;
                isLoadFlagBoolean=true;
                mCardevents.setBackground(getDrawable(R.drawable.image_action_forward_arrow_pressed));
                mDeviceevents.setBackground(getDrawable(R.drawable.image_action_back_arrow_normal));
                mSearchProgressBar.setVisibility(View.VISIBLE);
                SearchQueryThread thread = new SearchQueryThread( QueryReturnHandler);
                // The title changes at once, while misCardEventFlagBoolean changes only when the
                // result arrives in QueryReturnHandler.
                mLvtitle.setText(getString(R.string.gsNumCardEvents));
                thread.dostart(1);
            }
        });
        mDeviceevents.setOnClickListener(view -> {
            // Mirror of the card button: it acts only in card mode with no query running and
            // starts a device query.
            if (!isLoadFlagBoolean&&misCardEventFlagBoolean) {
                autoeventID="0";
                ChangeDispDataClearFlag =true;
                changeSwitchFlagBoolean=true;
                isLoadFlagBoolean=true;
                mDeviceevents.setBackground(getDrawable(R.drawable.image_action_back_arrow_pressed));
                mCardevents.setBackground(getDrawable(R.drawable.image_action_forward_arrow_normal));
                mSearchProgressBar.setVisibility(View.VISIBLE);
                SearchQueryThread thread = new SearchQueryThread( QueryReturnHandler);
                mLvtitle.setText(getString(R.string.gsNumDeviceEvents));
                thread.dostart(2);
            }

        });
    }

    /**
     * Puts the screen into card mode with empty event lists and starts the first card query.
     */
    private void init() {
        autoeventID="0";
        misCardEventFlagBoolean=true;
        mCardevents.setBackground(getDrawable(R.drawable.image_action_forward_arrow_pressed));
        mDeviceevents.setBackground(getDrawable(R.drawable.image_action_back_arrow_normal));
        // New static lists replace any left by an earlier instance, so QueryReturnHandler can call
        // clear and addAll on them without a null check.
        objsCardevents=new ArrayList<TransCarddata>();
        objsDeviceevents=new ArrayList<TransDevicedata>();
        //生成搜索线程，加入搜索，开始搜索
        mSearchProgressBar.setVisibility(View.VISIBLE);
        SearchQueryThread thread = new SearchQueryThread( QueryReturnHandler);

        mLvtitle.setText(getString(R.string.gsNumCardEvents));
        thread.dostart(1);
        // Set after dostart, but still before the result is handled, because that result is
        // handled on the main thread only after onCreate returns.
        isLoadFlagBoolean=true;
    }
    /**
     * One-shot worker that makes a single SOAP call and reports to the given handler: code 1 with
     * the response text, or code 3 on failure.
     */
    public class SearchQueryThread extends Thread {
        public Handler handler;
        public int vtId;
        public SearchQueryThread(Handler mhandler) {
            this.handler=mhandler;
        }
        /**
         * Records the query type, 1 for card events and any other value for device events, then
         * starts the thread; a second call on the same object would throw, since a thread starts
         * once.
         */
        public void dostart(int type) {
            vtId=type;
            this.start();
        }
        /**
         * Builds and sends the SOAP request for vtId and posts the outcome; it runs on the worker
         * thread, so it only talks to the UI through handler messages.
         */
        public void callWeb()
        {
            if(vtId==1)
            {
                //正式轮询刷讯
                SoapSerializationEnvelope soapE = null;
                String WebServicesMethod = "GetTransCardRealTimeLog";
                String WebServicesUrl = globaldata.webServerURLString;
                //验签标识-------------
                String strMD5=null;
                // 获取当前时间作为时间戳
                String strTimes = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                try {
                    strMD5 = MD5util.getStringMD5String(strTimes + globaldata.gPasswardString);
                }catch (IOException e) {
                    e.printStackTrace();
                }
                // The query window is the last 30 days up to now, in ISO-like local time without a
                // zone.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String endTime = sdf1.format(new Date());
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                now.add(Calendar.DATE, -30);
                String startTime=sdf1.format(now.getTime());
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                // The server gets "CHS" for any Chinese-language device locale and "ENG" for every
                // other language.
                if (language.equals("zh")) {
                    language="CHS";
                } else {
                    language="ENG";
                }

                // Name Value pairs
                String[] name = new String[]{"AppKey","TimeStamp","StartTime","EndTime","PersonnelID","LineID","DpuID","DotID","Num","Language","AutoID","ValidCode"};
                // Num asks for at most gsRTimeEventNum events, the same cap QueryReturnHandler
                // trims to.
                Object[] values = new Object[]{globaldata.gUserNameString,strTimes,startTime,endTime,"0","0", "0", "0",Integer.toString(globaldata.gsRTimeEventNum),language,autoeventID,strMD5};
                WebserviceUtiler wsu = new WebserviceUtiler("http://tempuri.org/", WebServicesMethod, WebServicesUrl, name, values);
                try {
                    // If this throws, soapE stays null and the next block's getResponse call
                    // throws, which its catch turns into message 3.
                    soapE = wsu.getWebServicesReturner();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                try {
                    // A non-null response sends the whole body object as text with code 1; a null
                    // response sends an empty code 3.
                    if (soapE.getResponse() != null) {
                        SoapObject resultSoap = (SoapObject) soapE.bodyIn;
                        String string = resultSoap.toString();
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        msg.what = 1;
                        data.putString("message", string);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else {
                        System.out.println(" vote faile");
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    System.out.println("IO error");
                    // On an exception the error text goes under "error"; QueryReturnHandler does
                    // not read it and only shows the failure dialog.
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    msg.what = 3;
                    data.putString("error", e.getMessage());
                    msg.setData(data);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
            else
            {
                //正式轮询刷讯
                SoapSerializationEnvelope soapE = null;
                // Device query: same flow as the card query, with another method name and no
                // PersonnelID parameter.
                String WebServicesMethod = "GetTransEventRealTimeLog";
                String WebServicesUrl = globaldata.webServerURLString;
                //验签标识-------------
                String strMD5=null;
                // 获取当前时间作为时间戳
                String strTimes = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                try {
                    strMD5 = MD5util.getStringMD5String(strTimes + globaldata.gPasswardString);
                }catch (IOException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                String endTime = sdf1.format(new Date());
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                now.add(Calendar.DATE, -30);
                String startTime=sdf1.format(now.getTime());
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                if (language.equals("zh"))
                {
                    language="CHS";
                } else {
                    language="ENG";
                }

                // Name Value pairs
                String[] name = new String[]{"AppKey","TimeStamp","StartTime","EndTime","LineID","DpuID","DotID","Num","Language","AutoID","ValidCode"};
                Object[] values = new Object[]{globaldata.gUserNameString,strTimes,startTime,endTime,"0", "0", "0",Integer.toString(globaldata.gsRTimeEventNum),language,autoeventID,strMD5};
                WebserviceUtiler wsu = new WebserviceUtiler("http://tempuri.org/", WebServicesMethod, WebServicesUrl, name, values);
                try {
                    soapE = wsu.getWebServicesReturner();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                try {
                    if (soapE.getResponse() != null) {
                        SoapObject resultSoap = (SoapObject) soapE.bodyIn;
                        String string = resultSoap.toString();
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        msg.what = 1;
                        data.putString("message", string);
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
        }
        /**
         * Runs the call on this worker thread; Thread.run does nothing here since no Runnable was
         * passed to the constructor.
         */
        @Override
        public void run() {
            super.run();
            callWeb();
        }
    }
    /**
     * SAX handler that turns the response XML into a list of card or device records; the mode
     * comes from the outer static flag, and results are kept in static lists that the two static
     * entry points return.
     */
    public static class SAXXmlService extends DefaultHandler {
        // SAX解析器解析指定normal xml格式的字符
        //告警事件
        private TransCarddata transCarddata = null;
        /**
         * Filled during one parse and returned by getTransCardInfos; static, so two parses running
         * at the same time would share it.
         */
        private static ArrayList<TransCarddata> transCarddataArr;
        //设备事件
        private TransDevicedata transDevicedata = null;
        private static ArrayList<TransDevicedata> transDevicedataArr;
        private String currentTag = null;
        /**
         * Collects the text of the element being read; it is reset at each start tag and nulled at
         * each end tag.
         */
        private StringBuffer soapResults;
        public int errcode;
        /**
         * Parses the XML into card records; the list is only built when misCardEventFlagBoolean is
         * true, otherwise this returns whatever transCarddataArr held before.
         */
        public static ArrayList<TransCarddata> getTransCardInfos(String xml) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            SAXXmlService handler = new SAXXmlService();
            // readXmlInputStream turns the XML text into the stream the parser reads; parse
            // returns after endDocument, so the static list is complete here.
            parser.parse(globaldata.readXmlInputStream(xml),handler);
            return transCarddataArr;
        }
        public static ArrayList<TransDevicedata> getTransDeviceInfos(String xml) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            SAXXmlService handler = new SAXXmlService();
            parser.parse(globaldata.readXmlInputStream(xml), handler);
            return transDevicedataArr;
        }
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // 这里要首先new一个对象来接收数据(解析)
            if(misCardEventFlagBoolean)
            {
                transCarddataArr = new ArrayList<>();
            }
            else
            {
                transDevicedataArr = new ArrayList<>();
            }

        }
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Each Item start begins a new record; its child elements fill it and the Item end tag
            // adds it to the list.
            if (localName.equals("Item")) {
                if(misCardEventFlagBoolean)
                {
                    transCarddata = new TransCarddata();
                }
                else
                {
                    transDevicedata = new TransDevicedata();
                }
            }
            currentTag = localName;
            // Starting a new buffer at every start tag drops the whitespace between elements, so
            // each leaf value holds only its own text.
            soapResults = new StringBuffer();
        }
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // After an end tag currentTag is null, so text between a closing tag and the next
            // opening tag is ignored.
            if (currentTag != null) {
                String theString = new String(ch, start, length);
                soapResults.append(theString);
            }
        }
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // At the end of an Item that had child elements the buffer is already null, so only
            // leaf elements are mapped.
            if (soapResults != null) {
                String value = soapResults.toString();
                if(misCardEventFlagBoolean)
                {
                    // ErrCode and AutoID are read at any level; the other tags go into the current
                    // record and need an open Item.
                    if ("ErrCode".equalsIgnoreCase(currentTag)) {
                        errcode=Integer.parseInt(value);
                    } else if ("AutoID".equalsIgnoreCase(currentTag)) {
                        // Every AutoID except "-1" replaces autoeventID, so after the parse it
                        // holds the last one in the document.
                        if(!value.equals("-1"))
                        {
                            autoeventID=value;
                        }
                    } else if ("EVTime".equalsIgnoreCase(currentTag)) {
                        // The event time is parsed with a four-digit year and rewritten with a
                        // two-digit year, keeping the rest of the fields.
                        Date date= strToDateLong(value);
                        String str=dateToStrLong(date);
                        transCarddata.seteVTimeString(str);
                    } else if ("LineID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setLineidString(value);
                    } else if ("LineName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setLineNameString(value);
                    } else if ("DPUID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setdPUIDString(value);
                    } else if ("DPUName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setdPUNameString(value);
                    } else if ("DotID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setDotIDString(value);
                    } else if ("DotName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setDotNameString(value);
                    } else if ("CardZN".equalsIgnoreCase(currentTag)) {
                        transCarddata.setCardZNString(value);
                    } else if ("CardID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setCardIDString(value);
                    } else if ("CardNO".equalsIgnoreCase(currentTag)) {
                        transCarddata.setCardNOString(value);
                    } else if ("CardHex".equalsIgnoreCase(currentTag)) {
                        transCarddata.setCardHexString(value);
                    } else if ("PersonnelID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setPersonnelIDString(value);
                    } else if ("PersonnelCode".equalsIgnoreCase(currentTag)) {
                        transCarddata.setPersonnelCodeString(value);
                    } else if ("LastName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setLastNameString(value);
                    } else if ("PersonnelName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setPersonnelNameString(value);
                    } else if ("Name".equalsIgnoreCase(currentTag)) {
                        transCarddata.setNameString(value);
                    } else if ("DeptName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setDeptNameString(value);
                    } else if ("EVCode".equalsIgnoreCase(currentTag)) {
                        transCarddata.seteVCodeString(value);
                    } else if ("EVName".equalsIgnoreCase(currentTag)) {
                        transCarddata.seteVNameString(value);
                    } else if ("AddressName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setAddressNameString(value);
                    } else if ("HaveCardPhoto".equalsIgnoreCase(currentTag)) {
                        transCarddata.setHaveCardPhotoString(value);
                    } else if ("Manual".equalsIgnoreCase(currentTag)) {
                        transCarddata.setManualString(value);
                    } else if ("EVStatus".equalsIgnoreCase(currentTag)) {
                        transCarddata.seteVStatusString(value);
                    } else if ("EVSeverity".equalsIgnoreCase(currentTag)) {
                        transCarddata.seteVSeverityString(value);
                    } else if ("AckTime".equalsIgnoreCase(currentTag)) {
                        transCarddata.setAckTimeString(value);
                    } else if ("AckOPName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setAckOPNameString(value);
                    } else if ("EndTime".equalsIgnoreCase(currentTag)) {
                        transCarddata.setEndTimeString(value);
                    } else if ("EndOPName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setEndOPNameString(value);
                    } else if ("Description".equalsIgnoreCase(currentTag)){
                        transCarddata.setDescriptionString(value);
                    }

                }
                else
                {
                    // Device branch: reads the shared event fields; the card and personnel tags
                    // are not mapped here.
                    if ("ErrCode".equalsIgnoreCase(currentTag)) {
                        errcode=Integer.parseInt(value);
                    } else if ("AutoID".equalsIgnoreCase(currentTag)) {
                        if(!value.equals("-1"))
                        {
                            autoeventID=value;
                        }
                    } else if ("EVTime".equalsIgnoreCase(currentTag)) {
                        Date date= strToDateLong(value);
                        String str=dateToStrLong(date);
                        transDevicedata.seteVTimeString(str);
                    } else if ("LineID".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setLineidString(value);
                    } else if ("LineName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setLineNameString(value);
                    } else if ("DPUID".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setdPUIDString(value);
                    } else if ("DPUName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setdPUNameString(value);
                    } else if ("DotID".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setDotIDString(value);
                    } else if ("DotName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setDotNameString(value);
                    } else if ("EVCode".equalsIgnoreCase(currentTag)) {
                        transDevicedata.seteVCodeString(value);
                    } else if ("EVName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.seteVNameString(value);
                    } else if ("AddressName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setAddressNameString(value);
                    } else if ("EVStatus".equalsIgnoreCase(currentTag)) {
                        transDevicedata.seteVStatusString(value);
                    } else if ("EVSeverity".equalsIgnoreCase(currentTag)) {
                        transDevicedata.seteVSeverityString(value);
                    } else if ("AckTime".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setAckTimeString(value);
                    } else if ("AckOPName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setAckOPNameString(value);
                    } else if ("EndTime".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setEndTimeString(value);
                    } else if ("EndOPName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setEndOPNameString(value);
                    } else if ("Description".equalsIgnoreCase(currentTag)){
                        transDevicedata.setDescriptionString(value);
                    }
                }
            }

            // Clearing these after every end tag keeps text after a child's end tag from joining
            // the parent's value.
            currentTag = null;
            soapResults = null;

            // The record is added only at the Item end, after all its fields are set, and the
            // field is nulled so a stray child outside an Item has no record to fill.
            if (localName.equals("Item")) {
                if(misCardEventFlagBoolean)
                {
                    transCarddataArr.add(transCarddata);
                    transCarddata = null;
                }
                else
                {
                    transDevicedataArr.add(transDevicedata);
                    transDevicedata = null;
                }
            }
        }
        @Override
        public void endDocument() {
        }
        /**
         * Formats a date with a two-digit year and 24-hour time, for example "yy-MM-dd HH:mm:ss"
         * becomes "24-03-05 14:07:09" for the matching time.
         */
        public static String dateToStrLong(Date dateDate)
        {
            SimpleDateFormat dateFormat= new SimpleDateFormat ("yy-MM-dd HH:mm:ss");
            return dateFormat.format(dateDate);
        }
        /**
         * Parses "yyyy-MM-dd HH:mm:ss" text; with a ParsePosition, SimpleDateFormat returns null
         * instead of throwing when the text does not match, and trailing text after a match is
         * ignored.
         */
        public static Date strToDateLong(String strDate)
        {
            SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos= new ParsePosition(0);
            return formatter.parse(strDate, pos);
        }
    }
}
