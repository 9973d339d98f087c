/*
 * Shows a paged list of past card events or device events fetched from a SOAP web service for the
 * date range and filters stored in globaldata. onCreate wires the views, and init starts the first
 * query on a SearchQueryThread. That worker builds the request, calls WebserviceUtiler, and posts
 * either the response body text (what 1) or a failure (what 3) to QueryReturnHandler on the main
 * thread. The handler cuts the XML out of that text, parses it with SAXXmlService into
 * TransCarddata or TransDevicedata records, appends list rows and shows the record total.
 * Pull-to-refresh reloads page 1 and replaces the rows, while load-more asks for the next page
 * while endPageNo, set by the parser from TotalPage, is larger than pageIndex. The static fields
 * pageIndex, endPageNo, totalRecordsString, misCardEventFlagBoolean and mPullDownView are shared
 * by the activity, the worker and the static parser.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * 历史事件、通行凭证查询结果显示界面
 */
public class OldEventsResultActivity extends Activity implements PullDownListView.OnRefreshListioner {
    /**
     * Static so that the static SAXXmlService can call setMore on it from endElement while parsing
     * a TotalPage value.
     */
    private static PullDownListView mPullDownView;
    private ListView mListevents;
    private TextView mLvtitle;
    private TextView mTitle;
    private ProgressBar mSearchProgressBar;
    private Button mCancelButton;
    /**
     * Row maps backing the adapter, each with ItemTitle and ItemText StringBuffers; rows are
     * appended in the same order as records are added to objsCardevents or objsDeviceevents, so
     * row positions match record indexes.
     */
    private ArrayList<HashMap<String, Object>> listItem;
    private SimpleAdapter listItemAdapter;
    /**
     * True from the moment a query is started until QueryReturnHandler handles its result,
     * whatever that result is; onRefresh and onLoadMore start nothing while it is true.
     */
    private Boolean isLoadFlagBoolean = false; // 设置加载信息完毕标志，防止重复加载
    /**
     * Chooses the web method, the parser branch, the record list and the detail screen; static so
     * the static parser class can read it, and copied from globaldata.gsetupCardEventBoolean in
     * init.
     */
    static private Boolean misCardEventFlagBoolean; // ture查询历史事件标志，false查询通行凭证标志
    /**
     * One-based page number sent as PageIdx; endPageNo holds the last TotalPage value the parser
     * saw.
     */
    private static int pageIndex;
    private static int endPageNo;
    /**
     * Holds the last TotalRecord value parsed and is shown in the header after each successful
     * response; reset to "0" in init because static fields outlive the activity instance.
     */
    private static String totalRecordsString; //历史查询记录数
    /**
     * Used only to delay refresh and load-more requests by 1500 ms.
     */
    private Handler mHandler = new Handler();  // 页面事件处理者
    /**
     * Set only by onRefresh and cleared by the next response that brings at least one record, so
     * if the refreshed page comes back empty the old rows stay on screen.
     */
    private Boolean ChangeDispDataClearFlag = false;  // 刷新数据时显示框清空标志
    /**
     * All card records loaded so far across pages; the item click listener picks the tapped record
     * from here.
     */
    private ArrayList<TransCarddata> objsCardevents = new ArrayList<TransCarddata>();
    private ArrayList<TransDevicedata> objsDeviceevents = new ArrayList<TransDevicedata>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_events_result);
        // findViewById must run before setListener and init, because both use the views it looks
        // up; init already starts the first query.
        findViewById();
        setListener();
        init();

        // Setting these up after init still works: the query result is handled by a message on the
        // main thread, which is only processed after onCreate returns.
        mPullDownView = (PullDownListView) findViewById(R.id.sreach_oldevents_list);
        mPullDownView.setRefreshListioner(this);
        // Replaces the ListView found by findViewById with the one inside the pull-down view, so
        // the adapter and listeners below attach to the list that is actually scrolled.
        mListevents = mPullDownView.mListView;
        // Load-more stays off until the parser reads a TotalPage greater than pageIndex.
        mPullDownView.setMore(false);

        listItem = new ArrayList<>();
        // SimpleAdapter binds each map's ItemTitle and ItemText values to the two TextViews of
        // list_items; the values are StringBuffers, which it shows through their text.
        listItemAdapter = new SimpleAdapter(this, listItem,// 数据源 ，
                R.layout.list_items,
                // ListItem的XML实现，上线文对象
                new String[]{"ItemTitle", "ItemText"}, new int[]{
                R.id.ItemTitle, R.id.ItemText});
        mListevents.setAdapter(listItemAdapter);

        // Position i counts the list header as row 0, so the record index is i - 1; tapping the
        // first record gives i = 1 and index 0. The chosen record is placed in globaldata before
        // the detail screen starts.
        mListevents.setOnItemClickListener((adapterView, view, i, l) -> {
            if (misCardEventFlagBoolean) {// 卡事件处理
                if (objsCardevents != null && objsCardevents.size() > 0) {
                    globaldata.gSelectCarddataDetail = new TransCarddata();  //将详情数据放入全局变量
                    globaldata.gSelectCarddataDetail = objsCardevents.get(i - 1);  // Adapter从0开始，ListView有表头，从1开始
                }
                // The detail screen starts even when the record list is empty, in which case
                // globaldata keeps whatever record it held before.
                Intent intent = new Intent(OldEventsResultActivity.this, CardEventsDetailActivity.class);
                startActivity(intent);
            } else { // 设备卡事件处理
                if (objsDeviceevents != null && objsDeviceevents.size() > 0) {
                    globaldata.gSelectDevicedataDetail = new TransDevicedata();  // 将详细数据放入全局变量中
                    globaldata.gSelectDevicedataDetail = objsDeviceevents.get(i - 1);  // Adapter从0开始，ListView有表头，从1开始
                }
                Intent intent = new Intent(OldEventsResultActivity.this, DeviceEventsDetailActivity.class);
                startActivity(intent);
            }
        });
        // 添加长按点击
        mListevents.setOnCreateContextMenuListener((contextMenu, view, contextMenuInfo) -> {

        });
    }

    // 刷新
    @Override
    public void onRefresh() {
        // After 1500 ms, and only if no query is running, marks the next result to replace the
        // rows, goes back to page 1 and starts a query; if a query is running the refresh is
        // dropped and the running query's result closes the refresh state.
        mHandler.postDelayed(() -> {
            if (!isLoadFlagBoolean) {
                ChangeDispDataClearFlag = true; // 刷新将原有数据抹掉，不同于加载
                pageIndex = 1;
                isLoadFlagBoolean = true;
                mSearchProgressBar.setVisibility(View.VISIBLE);
                SearchQueryThread sthread = new SearchQueryThread(QueryReturnHandler);
                // dostart stores its argument and starts the thread; a Thread can be started only
                // once, so every query creates a new SearchQueryThread.
                sthread.dostart(1);
            }
        }, 1500);
    }

    @Override
    // 加载更多
    public void onLoadMore() {
        // Runs only when pages remain: with pageIndex 1 and endPageNo 3, pageIndex becomes 2
        // before the thread starts, so callWeb asks for page 2; rows are appended because
        // ChangeDispDataClearFlag stays false.
        mHandler.postDelayed(() -> {
            if ((endPageNo > pageIndex) && !isLoadFlagBoolean) {
                isLoadFlagBoolean = true;
                pageIndex++;
                mSearchProgressBar.setVisibility(View.VISIBLE);
                SearchQueryThread sthread = new SearchQueryThread(QueryReturnHandler);
                sthread.dostart(1);
            }
        }, 1500);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * No-argument overload; the calls inside resolve to Activity.findViewById(int), and the
     * mListevents set here is replaced in onCreate.
     */
    private void findViewById() {
        mListevents = (ListView) findViewById(R.id.list);
        mLvtitle = (TextView) findViewById(R.id.lvtitlestatus);
        mTitle = (TextView) findViewById(R.id.title_query_result);
        mCancelButton = (Button) findViewById(R.id.uCancel);
        mSearchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
    }

    private void setListener() {
        // Cancel only closes this screen.
        mCancelButton.setOnClickListener(view -> OldEventsResultActivity.this.finish());
    }

    /**
     * Resets the static paging state, because statics keep values from an earlier instance of this
     * screen, then reads the query mode before any request is built.
     */
    private void init() {
        objsCardevents = new ArrayList<TransCarddata>();
        objsDeviceevents = new ArrayList<TransDevicedata>();
        pageIndex = 1;
        endPageNo = 1;
        totalRecordsString = "0";
        misCardEventFlagBoolean = globaldata.gsetupCardEventBoolean;

        // The loading flag is set before the thread starts, so a refresh or load-more triggered
        // during the first query starts nothing.
        isLoadFlagBoolean = true;
        mSearchProgressBar.setVisibility(View.VISIBLE);
        SearchQueryThread sthread = new SearchQueryThread(QueryReturnHandler);
        sthread.dostart(1);
        if (misCardEventFlagBoolean){
            mTitle.setText(getString(R.string.gsOldCardeventsString));
        }else {
            mTitle.setText(getString(R.string.gsOldCarddevicesString));
        }
        // Shows the date range with a loading text in place of the total until the first
        // successful response replaces it with totalRecordsString.
        mLvtitle.setText(globaldata.gsetupStartString + "~" + globaldata.gsetupEndString
                + "      " + getString(R.string.gsTotalNum) + getString(R.string.loading)); // 显示总计,此处为信息累加
    }

    /**
     * 上拉加载及下拉刷新使用的查询线程SearchQueryThread，主要处理发送查询消息，并获取查询返回消息
     * 再将查询返回消息交由handler处理
     **/
    public class SearchQueryThread extends Thread {
        /**
         * Receives the result message; here it is always QueryReturnHandler, so results are
         * handled on the main thread.
         */
        public Handler handler;
        public int vtId;// 事件、凭证标志

        public SearchQueryThread(Handler varHandler) {
            this.handler = varHandler;
        }

        public void dostart(int vtId) {
            this.vtId = vtId;
            start();
        }

        /**
         * Runs on the worker thread. The card branch calls GetTransCardLogPagination with
         * personnel name and card number filters; the device branch calls
         * GetTransEventLogPagination without them. Both post what 1 with the body text under
         * "message", or what 3 on a null response or any exception.
         */
        public void callWeb() {
            SoapSerializationEnvelope envelope = null;
            if (misCardEventFlagBoolean) {// true查询卡历史事件
                // The same timestamp string is sent as TimeStamp and joined with the password to
                // build ValidCode, so both must come from this one value.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String systemTimeString = sdf.format(new java.util.Date());
                String validCodeString = null;

                String methodName; // webservice关键字
                String nameSpace = "http://tempuri.org/";
                String startTime;
                String endTime;
                String gzNameString;
                String gkhString;
                String pageIdxString;
                // Rows per page, sent as NumPerPage.
                String pageSize = "40";
                String gLanguage = "CHS";

                //请求加密编码
                try {
                    // ValidCode comes from MD5util applied to the timestamp followed by
                    // globaldata.gPasswardString; if that throws IOException, validCodeString
                    // stays null and is sent as null.
                    validCodeString = MD5util.getStringMD5String(systemTimeString + globaldata.gPasswardString);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                methodName = "GetTransCardLogPagination";
                // The range covers whole days: start day D is sent as D followed by T00:00:00, end
                // day E as E followed by T23:59:59.
                startTime = globaldata.gsetupStartString + "T00:00:00";
                endTime = globaldata.gsetupEndString + "T23:59:59";
                gkhString = globaldata.gSetupCardNoStr;
                gzNameString = globaldata.gSetupNameStr;
                pageIdxString = Integer.toString(pageIndex);
                // CHS when the device locale language is zh, ENG for every other language.
                if (Locale.getDefault().getLanguage().equals("zh"))
                    gLanguage = "CHS";
                else
                    gLanguage = "ENG";
                // 参数值
                String[] propertyName = {"AppKey", "TimeStamp", "StartTime", "EndTime", "PersonnelID", "PersonnelName", "CardNo", "LineID",
                        "DpuID", "DotID", "Language", "PageIdx", "NumPerPage", "ValidCode"};
                Object[] propertyValue = {globaldata.gUserNameString, systemTimeString, startTime, endTime, "0", gzNameString, gkhString, "0",
                        "0", "0", gLanguage, pageIdxString, pageSize, validCodeString};
                // The service URL comes from globaldata.webServerURLString; the request is built
                // from the method name and the two parameter arrays.
                WebserviceUtiler mWebserviceUtiler = new WebserviceUtiler(nameSpace, methodName, globaldata.webServerURLString, propertyName, propertyValue);
                try { // 获取返回信息
                    // If the call throws, envelope stays null; the getResponse call below then
                    // throws and the exception is reported through the what 3 path.
                    envelope = mWebserviceUtiler.getWebServicesReturner();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                try {
                    if (envelope.getResponse() != null) {//获取返回值和返回值的类型
                        String str = "";
                        // The handler later takes this SoapObject text between its first "=" and
                        // last ";" as the XML to parse.
                        str = ((SoapObject) envelope.bodyIn).toString();
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        msg.what = 1;     // 采用xml模式来获取并设置数据
                        b.putString("message", str);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        System.out.println(" vote faile");
                        // A null response sends an empty what 3 message with no error text.
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    System.out.println("IO error");
                    // The exception message goes under the "error" key of a what 3 message, which
                    // leads to the connection-failed dialog.
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = 3;
                    b.putString("error", e.getMessage());
                    msg.setData(b);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }// end try&catch
            } else { // false查询通行凭证历史事件
                // Same request as the card branch but with 11 parameters, no personnel or card
                // filters.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String systemTimeString = sdf.format(new java.util.Date());
                String validCodeString = null;

                String methodName; // webservice关键字
                String nameSpace = "http://tempuri.org/";
                String startTime;
                String endTime;
                String pageIdxString;
                String pageSize = "40";
                String gLanguage = "CHS";

                //请求加密编码
                try {
                    validCodeString = MD5util.getStringMD5String(systemTimeString + globaldata.gPasswardString);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Device events use a different web method; the rest of the request is built the
                // same way.
                methodName = "GetTransEventLogPagination";
                startTime = globaldata.gsetupStartString + "T00:00:00";
                endTime = globaldata.gsetupEndString + "T23:59:59";
                pageIdxString = Integer.toString(pageIndex);
                if (Locale.getDefault().getLanguage().equals("zh"))
                    gLanguage = "CHS";
                else
                    gLanguage = "ENG";
                // 参数值
                String[] propertyName = {"AppKey", "TimeStamp", "StartTime", "EndTime", "LineID", "DpuID", "DotID",
                        "Language", "PageIdx", "NumPerPage", "ValidCode"};
                // Parallel to propertyName above: LineID, DpuID and DotID are sent as "0".
                Object[] propertyValue = {globaldata.gUserNameString, systemTimeString, startTime, endTime, "0", "0", "0",
                        gLanguage, pageIdxString, pageSize, validCodeString};
                WebserviceUtiler mWebserviceUtiler = new WebserviceUtiler(nameSpace, methodName, globaldata.webServerURLString, propertyName, propertyValue);
                try { // 获取返回信息
                    envelope = mWebserviceUtiler.getWebServicesReturner();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                try {
                    if (envelope.getResponse() != null) {//获取返回值和返回值的类型
                        String str = "";
                        str = ((SoapObject) envelope.bodyIn).toString();
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        msg.what = 1;     // 采用xml模式来获取并设置数据
                        b.putString("message", str);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } else {
                        System.out.println(" vote faile");
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    System.out.println("IO error");
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = 3;
                    b.putString("error", e.getMessage());
                    msg.setData(b);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }// end try&catch
            }
        }


        @Override
        public void run() {
            // callWeb runs here, on the worker thread, so the network call stays off the main
            // thread.
            super.run();
            callWeb();
        }
    }// end SearchQueryThread

    /**
     * 这部分负责处理，查询外网返回的对象
     **/
    Handler QueryReturnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            mPullDownView.onLoadMoreComplete();
            mPullDownView.onRefreshComplete();
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            isLoadFlagBoolean = false;

            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    String result = b.getString("message");
                    // ksoap2 writes a SoapObject as Name{Prop=value; }, so text like
                    // Name{Result=X; } yields X; the XML must not contain ";" after its end or the
                    // cut would move.
                    String msgresult = result.substring(result.indexOf("=")+1,result.lastIndexOf(";"));
                    try {
                        if (misCardEventFlagBoolean) { //读取并解析卡历史事件查询数据
                            // This local list shadows the field; the field is reached through
                            // OldEventsResultActivity.this.
                            ArrayList<TransCarddata> objsCardevents = SAXXmlService.getTransCardInfos(msgresult);
                            if (objsCardevents != null && objsCardevents.size() > 0) {
                                // Rows are cleared only once a refreshed page actually has
                                // records, so an empty or failed refresh keeps the old rows.
                                if (ChangeDispDataClearFlag) {
                                    ChangeDispDataClearFlag = false;
                                    listItem.clear();  // 列表内容清空
                                    OldEventsResultActivity.this.objsCardevents.clear();
                                }
                                OldEventsResultActivity.this.objsCardevents.addAll(objsCardevents);
                                // 将显示内容放入适配器
                                for (TransCarddata vobjdata : objsCardevents) {
                                    // Title is event time plus event name; text is card number,
                                    // personnel name, last name and dot name; each part is skipped
                                    // when null, with two spaces between parts and one before the
                                    // last name.
                                    StringBuffer MyTitle = new StringBuffer();
                                    if (vobjdata.geteVTimeString() != null)
                                        MyTitle.append(vobjdata.geteVTimeString());
                                    if (vobjdata.geteVNameString() != null)
                                        MyTitle.append("  " + vobjdata.geteVNameString());
                                    StringBuffer MyText = new StringBuffer();
                                    if (vobjdata.getCardNOString() != null)
                                        MyText.append(vobjdata.getCardNOString());
                                    if (vobjdata.getPersonnelNameString() != null)
                                        MyText.append("  " + vobjdata.getPersonnelNameString());
                                    if (vobjdata.getLastNameString() != null)
                                        MyText.append(" " + vobjdata.getLastNameString());
                                    if (vobjdata.getDotNameString() != null)
                                        MyText.append("  " + vobjdata.getDotNameString());
                                    HashMap<String, Object> map = new HashMap<String, Object>();   // 创建一个Item//
                                    map.put("ItemTitle", MyTitle);
                                    map.put("ItemText", MyText);
                                    listItem.add(map);
                                }
                            }
                        } else { //读取并解析通行凭证历史事件查询数据
                            ArrayList<TransDevicedata> objsDeviceevents = new ArrayList<>();
                            // The empty list made above is replaced by the parser's result.
                            objsDeviceevents = SAXXmlService.getTransDeviceInfos(msgresult);
                            if (objsDeviceevents != null && objsDeviceevents.size() > 0) {
                                if (ChangeDispDataClearFlag) {
                                    ChangeDispDataClearFlag = false;
                                    listItem.clear();  // 列表内容清空
                                    OldEventsResultActivity.this.objsDeviceevents.clear();
                                }
                                OldEventsResultActivity.this.objsDeviceevents.addAll(objsDeviceevents);
                                for (TransDevicedata vobjdata : objsDeviceevents) {

                                    StringBuffer MyTitle = new StringBuffer();
                                    // Time and DPU name are appended without null checks;
                                    // StringBuffer appends a null String as the text "null".
                                    MyTitle.append(vobjdata.geteVTimeString());
                                    if (vobjdata.geteVNameString() != null)
                                        MyTitle.append("  " + vobjdata.geteVNameString());
                                    StringBuffer MyText = new StringBuffer();
                                    MyText.append(vobjdata.getdPUNameString());
                                    if (vobjdata.getDotNameString() != null)
                                        MyText.append("  " + vobjdata.getDotNameString());
                                    HashMap<String, Object> map = new HashMap<String, Object>();   // 创建一个Item//
                                    map.put("ItemTitle", MyTitle);
                                    map.put("ItemText", MyText);
                                    listItem.add(map);
                                }
                            }
                        }
                        // Runs after any successful parse, even one with no records, so the total
                        // updates on an empty page too; a parse exception skips it.
                        mLvtitle.setText(globaldata.gsetupStartString + "~" + globaldata.gsetupEndString
                                + "      " + getString(R.string.gsTotalNum) + totalRecordsString); // 显示总计
                        listItemAdapter.notifyDataSetChanged(); // 更新适配器
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: // 返回消息为失败，提示失败原因
                    // The single button opens LoginActivity and closes this screen; there is no
                    // way to retry from here.
                    new AlertDialog.Builder(OldEventsResultActivity.this).setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel), new DialogInterface.OnClickListener() { // 取消按钮
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(OldEventsResultActivity.this, LoginActivity.class));// 重新登录
                                    OldEventsResultActivity.this.finish();// 当前画面关闭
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
     * SAX handler that turns the XML into records. Results go into static lists that startDocument
     * replaces, so each getTrans call returns the list built by its own parse; parses must not
     * overlap, which holds because they run from QueryReturnHandler on the main thread.
     */
    public static class SAXXmlService extends DefaultHandler {

        private static ArrayList<TransCarddata> transCarddataArr;
        private static ArrayList<TransDevicedata> transDevicedataArr;

        private TransCarddata transCarddata = null;
        private TransDevicedata transDevicedata = null;
        private String currentTag = null;

        public int errcode;
        /**
         * Text of the current element, recreated at each start tag and set to null at each end
         * tag.
         */
        private StringBuffer soapResults;

        /**
         * Which list is filled depends on misCardEventFlagBoolean in startDocument; this method
         * returns transCarddataArr, so it must be called only in card mode or it returns the list
         * left by an earlier parse.
         */
        public static ArrayList<TransCarddata> getTransCardInfos(String inp) throws Exception {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            SAXXmlService saxXmlService = new SAXXmlService();
            // 调用Sax中的Parser方法
            saxParser.parse(globaldata.readXmlInputStream(inp), saxXmlService);
            return transCarddataArr;
        }

        /**
         * Device counterpart of getTransCardInfos; returns transDevicedataArr, which only a
         * device-mode parse refreshes.
         */
        public static ArrayList<TransDevicedata> getTransDeviceInfos(String inp) throws Exception {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            SAXXmlService saxXmlService = new SAXXmlService();
            // 调用Sax中的Parser方法
            saxParser.parse(globaldata.readXmlInputStream(inp), saxXmlService);
            return transDevicedataArr;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            // A fresh list for every document, so records from an earlier page are never returned
            // twice.
            if (misCardEventFlagBoolean) {
                transCarddataArr = new ArrayList<>();
            } else {
                transDevicedataArr = new ArrayList<>();
            }

        }

        @Override
        public void startElement(String uri, String localName, String tag,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, tag, attributes);

            // An Item start tag creates the record that the following leaf end tags fill and the
            // Item end tag adds to the list.
            if (localName.equals("Item")) {
                if (misCardEventFlagBoolean) {
                    transCarddata = new TransCarddata();
                } else {
                    transDevicedata = new TransDevicedata();
                }
            }
            currentTag = localName;
            // Each start tag resets the buffer, so an element's text is collected only until a
            // child starts or the element ends.
            soapResults = new StringBuffer();
        }

        /**
         * 要获取标签结束时的内容，请在本方法中加入
         **/
        @Override
        public void endElement(String uri, String localName, String tag) throws SAXException {
            super.endElement(uri, localName, tag);
            // After an end tag soapResults is null, so a parent closing right after its last
            // child, such as Item, sets no field; only leaf elements set values.
            if (soapResults != null) {
                String value = soapResults.toString();

                if (misCardEventFlagBoolean) { //读取并解析卡历史事件查询数据
                    if ("ErrCode".equalsIgnoreCase(currentTag)) { // 错误代码状态
                        errcode = Integer.parseInt(value);
                    } else if ("TotalPage".equalsIgnoreCase(currentTag)) { // 总页数
                        // With TotalPage 3, load-more turns on at pageIndex 1 or 2 and off at 3;
                        // non-numeric text makes parseInt throw, and the exception leaves parse
                        // for the handler's catch.
                        endPageNo = Integer.parseInt(value);
                        if (endPageNo > pageIndex) {
                            mPullDownView.setMore(true);
                        } else {
                            mPullDownView.setMore(false);
                        }
                    } else if ("TotalRecord".equalsIgnoreCase(currentTag)) { // 总记录数
                        // Kept as text, since it is only displayed.
                        totalRecordsString = value;
                    } else if ("EVTime".equalsIgnoreCase(currentTag)) {
                        // Rewrites yyyy-MM-dd HH:mm:ss as yy-MM-dd HH:mm:ss, dropping the century
                        // digits; text that does not match gives null from strToDateLong and then
                        // null here.
                        String fTextString = dateToStrLong(strToDateLong(value));
                        // transCarddata exists only between an Item start and end tag, so these
                        // tags are expected inside Item.
                        transCarddata.seteVTimeString(fTextString);
                    } else if ("LineID".equalsIgnoreCase(currentTag)) {
                        transCarddata.setLineidString(value);
                    } else if ("LineName".equalsIgnoreCase(currentTag)) {
                        transCarddata.setLineNameString(value);
                    } else if ("DPUID".equalsIgnoreCase(currentTag)) {

                        transCarddata.setdPUIDString(value);
                    } else if ("DPUName".equalsIgnoreCase(currentTag)) {

                        transCarddata.setdPUNameString(value);
                    } else if ("DotID".equalsIgnoreCase(currentTag)) { // DOT_ID

                        transCarddata.setDotIDString(value);
                    } else if ("DotName".equalsIgnoreCase(currentTag)) {

                        transCarddata.setDotNameString(value);
                    } else if ("CardZN".equalsIgnoreCase(currentTag)) {

                        transCarddata.setCardZNString(value);
                    } else if ("CardID".equalsIgnoreCase(currentTag)) { // 刷卡内码

                        transCarddata.setCardIDString(value);
                    } else if ("CardNO".equalsIgnoreCase(currentTag)) { // 刷卡卡号

                        transCarddata.setCardNOString(value);
                    } else if ("CardHex".equalsIgnoreCase(currentTag)) { // 刷卡16进制信息

                        transCarddata.setCardHexString(value);
                    } else if ("PersonnelID".equalsIgnoreCase(currentTag)) { // 持卡人内码

                        transCarddata.setPersonnelIDString(value);
                    } else if ("PersonnelCode".equalsIgnoreCase(currentTag)) { // 工号

                        transCarddata.setPersonnelCodeString(value);
                    } else if ("LastName".equalsIgnoreCase(currentTag)) { // 别名

                        transCarddata.setLastNameString(value);
                    } else if ("PersonnelName".equalsIgnoreCase(currentTag)) {// 姓名

                        transCarddata.setPersonnelNameString(value);
                    } else if ("Name".equalsIgnoreCase(currentTag)) {

                        transCarddata.setNameString(value);
                    } else if ("DeptName".equalsIgnoreCase(currentTag)) {// 部门

                        transCarddata.setDeptNameString(value);
                    } else if ("EVCode".equalsIgnoreCase(currentTag)) { // 事件分类

                        transCarddata.seteVCodeString(value);
                    } else if ("EVName".equalsIgnoreCase(currentTag)) { // 事件名称

                        transCarddata.seteVNameString(value);
                    } else if ("AddressName".equalsIgnoreCase(currentTag)) { // 地址名称

                        transCarddata.setAddressNameString(value);
                    } else if ("HaveCardPhoto".equalsIgnoreCase(currentTag)) { // 是否有照片

                        transCarddata.setHaveCardPhotoString(value);
                    } else if ("Manual".equalsIgnoreCase(currentTag)) { // 手动标志

                        transCarddata.setManualString(value);
                    } else if ("EVStatus".equalsIgnoreCase(currentTag)) { // 事件状态

                        transCarddata.seteVStatusString(value);
                    } else if ("EVSeverity".equalsIgnoreCase(currentTag)) { //事件级别

                        transCarddata.seteVSeverityString(value);
                    } else if ("AckTime".equalsIgnoreCase(currentTag)) {// 确认时间

                        transCarddata.setAckTimeString(value);
                    } else if ("AckOPName".equalsIgnoreCase(currentTag)) {// 确认人员

                        transCarddata.setAckOPNameString(value);
                    } else if ("EndTime".equalsIgnoreCase(currentTag)) { // 结束时间

                        transCarddata.setEndTimeString(value);
                    } else if ("EndOPName".equalsIgnoreCase(currentTag)) { // 结束员工名称

                        transCarddata.setEndOPNameString(value);
                    } else if ("Description".equalsIgnoreCase(currentTag)) { // 描述

                        transCarddata.setDescriptionString(value);
                    }
                } else { //读取并解析通行凭证历史事件查询数据
                    // Same handling as the card branch, with no card or personnel tags.
                    if ("ErrCode".equalsIgnoreCase(currentTag)) { // 错误代码状态
                        errcode = Integer.parseInt(value);
                    } else if ("TotalPage".equalsIgnoreCase(currentTag)) { // 总页数
                        endPageNo = Integer.parseInt(value);
                        if (endPageNo > pageIndex) {
                            mPullDownView.setMore(true);
                        } else {
                            mPullDownView.setMore(false);
                        }
                    } else if ("TotalRecord".equalsIgnoreCase(currentTag)) { // 总记录数
                        totalRecordsString = value;
                    } else if ("EVTime".equalsIgnoreCase(currentTag)) {
                        // Same time reformatting as for card events.
                        String fTextString = dateToStrLong(strToDateLong(value));
                        transDevicedata.seteVTimeString(fTextString);
                    } else if ("LineID".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setLineidString(value);
                    } else if ("LineName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setLineNameString(value);
                    } else if ("DPUID".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setdPUIDString(value);
                    } else if ("DPUName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setdPUNameString(value);
                    } else if ("DotID".equalsIgnoreCase(currentTag)) { // DOT_ID
                        transDevicedata.setDotIDString(value);
                    } else if ("DotName".equalsIgnoreCase(currentTag)) {
                        transDevicedata.setDotNameString(value);
                    } else if ("EVCode".equalsIgnoreCase(currentTag)) { // 事件分类
                        transDevicedata.seteVCodeString(value);
                    } else if ("EVName".equalsIgnoreCase(currentTag)) { // 事件名称
                        transDevicedata.seteVNameString(value);
                    } else if ("AddressName".equalsIgnoreCase(currentTag)) { // 地址名称
                        transDevicedata.setAddressNameString(value);
                    } else if ("EVStatus".equalsIgnoreCase(currentTag)) { // 事件状态
                        transDevicedata.seteVStatusString(value);
                    } else if ("EVSeverity".equalsIgnoreCase(currentTag)) {// 事件级别
                        transDevicedata.seteVSeverityString(value);
                    } else if ("AckTime".equalsIgnoreCase(currentTag)) {// 确认时间
                        transDevicedata.setAckTimeString(value);
                    } else if ("AckOPName".equalsIgnoreCase(currentTag)) {// 确认人员
                        transDevicedata.setAckOPNameString(value);
                    } else if ("EndTime".equalsIgnoreCase(currentTag)) { // 结束时间
                        transDevicedata.setEndTimeString(value);
                    } else if ("EndOPName".equalsIgnoreCase(currentTag)) { // 结束员工名称
                        transDevicedata.setEndOPNameString(value);
                    } else if ("Description".equalsIgnoreCase(currentTag)) { // 描述
                        transDevicedata.setDescriptionString(value);
                    }
                }
            }
            // Compared with localName, not currentTag, because currentTag was cleared by the last
            // child's end tag.
            if (localName.equals("Item")) {
                if (misCardEventFlagBoolean) {
                    transCarddataArr.add(transCarddata);
                    transCarddata = null;
                } else {
                    transDevicedataArr.add(transDevicedata);
                    transDevicedata = null;
                }
            }
            // Clearing currentTag makes characters ignore text between elements until the next
            // start tag.
            currentTag = null;
            soapResults = null;
        }

        // 将字符串转为时间
        public static Date strToDateLong(String strDate) {
            Date strtodate;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                strtodate = formatter.parse(strDate, pos);
                return strtodate;
            } catch (Exception e) {
                return null;
            }

        }

        //将时间转为两位年份格式的字符串
        public static String dateToStrLong(Date dateDate) {
            String dateString;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                dateString = formatter.format(dateDate);
                return dateString;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // SAX may deliver one text node in several pieces, so each piece is appended rather
            // than assigned.
            if (currentTag != null) { // 增加XMl字符
                String temp = new String(ch, start, length); // 将获取的内容加起来
                soapResults.append(temp);
            }
        }

        @Override
        public void endDocument() throws SAXException {
        }

    } // 结束SAX的相关处理
}
