/*
 * Lists the account's controllers and sends remote door-open requests to a SOAP web service,
 * running each call on a worker thread and handling the reply on the UI thread. A
 * SearchQueryThread started with code 1 fetches the controller list, and code 2 switches the
 * shortcut door point stored in shared preferences. Each thread reports to QueryReturnHandler with
 * message 1, which carries the SOAP text, or message 3 on failure. The handler parses the XML with
 * SAXXmlService, refreshes the list or shows a toast, and clears isLoadFlagBoolean. That flag lets
 * only one query run at a time across the timed poll, pull-down refresh and shortcut button.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.ControlListdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class TelOpenDoorActivity extends Activity implements PullDownListView.OnRefreshListioner {
    /**
     * Static, so the click listener and other screens read the same list; each successful list
     * parse replaces it, and a row click picks an entry from it for OpenDoorDotActivity.
     */
    public static ArrayList<ControlListdata> objsControllers;
    private PullDownListView mPullDownView;
    private Handler mHandler = new Handler();
    private Button mShortcutOpenDoorButton;
    private ListView mControlListView;
    private ProgressBar mSearchProgressBar;
    /**
     * isLoadFlagBoolean is true while a query thread is pending and every reply clears it.
     * OpenDoorFlagBoolean is set by the worker in ChangeControllerDot so the handler knows the
     * next reply is a door-change result, not a list.
     */
    private Boolean isLoadFlagBoolean = false, OpenDoorFlagBoolean = false;
    private SimpleAdapter listItemAdapter;//ListItem的适配器
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Time of the last back press that showed the exit hint; used for the two-press exit window.
     */
    private long mExitTime;
    //定时轮询
    private Handler handler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or one more than 2000 ms after the last, only shows the hint; e.g.
            // presses 1500 ms apart exit, presses 2500 ms apart show the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.gsPressAgainExit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polling task: it starts a list query only when none is pending, and always reposts itself,
     * so a busy tick is skipped rather than queued.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isLoadFlagBoolean) {
                isLoadFlagBoolean = true;
                mSearchProgressBar.setVisibility(View.VISIBLE);
                SearchQueryThread sQueryThread = new SearchQueryThread(QueryReturnHandler);
                sQueryThread.dostart(1);
            }
            // gsRTimeControlTimes is in seconds, so a value of 5 schedules the next tick 5000 ms
            // later.
            handler.postDelayed(this, globaldata.gsRTimeControlTimes * 1000);
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        //for: 开始轮询
        if (globaldata.gsRTimeControlTimes != 0) {
            handler.postDelayed(runnable, globaldata.gsRTimeControlTimes * 1000);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        //if: 停止轮询
        if (globaldata.gsRTimeControlTimes != 0) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_open_door);
        // Views are looked up, then the button listener is set, then init starts the first query,
        // which needs the progress bar already found.
        findViewById();
        setListener();
        init();
        //注册一个监听下拉刷新的对象
        mPullDownView = (PullDownListView) findViewById(R.id.sreach_control_list);
        mPullDownView.setRefreshListioner(this);
        // Replaces the list view found in findViewById with the pull-down widget's inner list,
        // which is the one given the adapter and click listener.
        mControlListView = mPullDownView.mListView;
        mPullDownView.setMore(false);

        // Each row map holds the controller name under ItemTitle and the status line under
        // ItemText; the adapter binds those keys to the two text views in list_items.
        listItem = new ArrayList<HashMap<String, Object>>();
        listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.list_items,//ListItem的XML实现
                new String[]{"ItemTitle", "ItemText"},
                new int[]{R.id.ItemTitle, R.id.ItemText}
        );

        mControlListView.setAdapter(listItemAdapter);
        //绑定点击事件
        mControlListView.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked position minus one indexes objsControllers, so position 1 selects the
            // first controller; with an empty list the previous selection is kept and the door
            // screen still opens.
            if ((objsControllers != null) && (objsControllers.size() > 0))
                globaldata.gSelectControlListdata = objsControllers.get(position - 1);
            Intent intentDoor = new Intent(TelOpenDoorActivity.this, OpenDoorDotActivity.class);
            startActivity(intentDoor);
        });
        mControlListView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {

        });
    }

    @Override
    public void onRefresh() {
        // After a 1500 ms delay it starts a list query unless one is pending; onRefreshComplete is
        // called by QueryReturnHandler when the reply arrives.
        mHandler.postDelayed(() -> {
            if (!isLoadFlagBoolean) {
                isLoadFlagBoolean = true;
                SearchQueryThread sQueryThread = new SearchQueryThread(QueryReturnHandler);
                sQueryThread.dostart(1);
            }
        }, 1500);
    }

    @Override
    public void onLoadMore() {
        // Paging is switched off with setMore(false), so this only ends the load-more indicator
        // after 1500 ms.
        mHandler.postDelayed(() -> {
            mPullDownView.onLoadMoreComplete();
        }, 1500);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * 初始化控件
     */
    private void findViewById() {
        mSearchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        mControlListView = (ListView) findViewById(R.id.list);
        mShortcutOpenDoorButton = (Button) findViewById(R.id.bt_ShortcutOpenDoor);
    }

    /**
     * 添加监听器
     */
    private void setListener() {
        //快捷开门
        mShortcutOpenDoorButton.setOnClickListener(v -> {
            // Ignored while another query is pending. The shortcut needs a line ID saved in
            // preferences; if it is empty only a toast is shown and no thread starts.
            if (!isLoadFlagBoolean) {
                SharedPreferences sprefer = getSharedPreferences("aSECUSYS_UserData", MODE_PRIVATE);
                String strShortcutLineIDStr = sprefer.getString("ShortcutLineID", "");
                if (!strShortcutLineIDStr.equals("")) {
                    mSearchProgressBar.setVisibility(View.VISIBLE);
                    SearchQueryThread sQueryThread = new SearchQueryThread(QueryReturnHandler);
                    sQueryThread.dostart(2);
                    isLoadFlagBoolean = true;
                } else {
                    Toast.makeText(this, getString(R.string.gsShortcutNotSettingString), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Starts with an empty list so the click listener's size check works before the first
        // reply.
        objsControllers = new ArrayList<>();
        SearchQueryThread sQueryThread = new SearchQueryThread(QueryReturnHandler);
        mSearchProgressBar.setVisibility(View.VISIBLE);
        sQueryThread.dostart(1);
        isLoadFlagBoolean = true;
    }

    //启动查找的线程
    public class SearchQueryThread extends Thread {
        public Handler handler;
        public int vtId;

        public SearchQueryThread(Handler handler) {
            this.handler = handler;
        }

        /**
         * Stores the request code before start(), because run() reads vtId on the new thread to
         * choose the call.
         */
        public void dostart(int vtId) {
            this.vtId = vtId;
            start();
        }

        //控制器列表检索
        public void GetControllerList() {
            //ValidCode = MD5(TimeStamp + PassWord)
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // The timestamp goes to the server and is also hashed with the password, so both
            // values must come from this one string.
            String TimeStamps = df.format(new Date());
            SoapSerializationEnvelope rpc = null;
            String ValidCode = null;
            try {
                // If hashing throws, ValidCode stays null and is sent that way.
                ValidCode = MD5util.getStringMD5String(TimeStamps + globaldata.gPasswardString);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] SoapParaName = {"AppKey", "TimeStamp", "LineID", "DpuID", "ValidCode"};
            // This list request sends -1 for both LineID and DpuID.
            Object[] SoapParaValue = {globaldata.gUserNameString, TimeStamps, "-1", "-1", ValidCode};
            WebserviceUtiler webserviceUtiler = new WebserviceUtiler("http://tempuri.org/", "GetControllers",
                    globaldata.webServerURLString, SoapParaName, SoapParaValue);
            try {
                // If the call throws, rpc stays null; the getResponse call below then throws and
                // the catch reports message 3.
                rpc = webserviceUtiler.getWebServicesReturner();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                // The whole response body is sent as text under the key "message" with what = 1;
                // the handler cuts the XML out of it.
                if (rpc.getResponse() != null) {
                    SoapObject response = (SoapObject) rpc.bodyIn;
                    String strmessageString = response.toString();
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    message.what = 1;    //标志为1
                    b.putString("message", strmessageString);
                    message.setData(b);
                    handler.sendMessage(message);
                } else {
                    System.out.println(" vote faile");
                    // An empty response is reported as 3 with no Bundle, so the handler's case 3
                    // does not read any data.
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                System.out.println("IO error");
                Message message = handler.obtainMessage();
                Bundle b = new Bundle();
                message.what = 3;        //标志为3
                b.putString("error", e.getMessage());

                message.setData(b);
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }

        //切换门点状态
        public void ChangeControllerDot() {
            // Set on the worker thread before the request, so the reply handled on the UI thread
            // is treated as a door-change result.
            OpenDoorFlagBoolean = true;
            //ValidCode = MD5(TimeStamp + PassWord)
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String TimeStamps = df.format(new Date());
            String ValidCode = "";
            try {
                ValidCode = MD5util.getStringMD5String(TimeStamps + globaldata.gPasswardString);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SharedPreferences sprefer = getSharedPreferences("aSECUSYS_UserData", MODE_PRIVATE);
            // All three shortcut IDs come from the same preferences file the button checks;
            // missing dot or DPU IDs are sent as empty strings.
            String strShortcutLineID = sprefer.getString("ShortcutLineID", "");
            String strShortcutDPUID = sprefer.getString("ShortcutDPUID", "");
            String strShortcutDotID = sprefer.getString("ShortcutDotID", "");
            String[] SoapParaName = {"AppKey", "TimeStamp", "LineID", "DpuID", "DotID", "Status", "BacktoNormal", "ValidCode"};
            // Status and BacktoNormal are both sent as "1", with the same timestamp and ValidCode
            // scheme as the list request.
            Object[] SoapParaValue = {globaldata.gUserNameString, TimeStamps, strShortcutLineID, strShortcutDPUID, strShortcutDotID, "1", "1", ValidCode};
            WebserviceUtiler webserviceUtiler = new WebserviceUtiler("http://tempuri.org/", "ChangeOneDotStatus",
                    globaldata.webServerURLString, SoapParaName, SoapParaValue);
            SoapSerializationEnvelope rpc = null;
            try {
                rpc = webserviceUtiler.getWebServicesReturner();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                if (rpc.getResponse() != null) {
                    SoapObject response = (SoapObject) rpc.bodyIn;
                    String strmessageString = response.toString();
                    Message message = handler.obtainMessage();
                    Bundle b = new Bundle();
                    message.what = 1;    //标志为1
                    b.putString("message", strmessageString);
                    message.setData(b);
                    handler.sendMessage(message);
                } else {
                    System.out.println(" vote faile");
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                System.out.println("IO error");
                Message message = handler.obtainMessage();
                Bundle b = new Bundle();
                message.what = 3;        //标志为3
                b.putString("error", e.getMessage());

                message.setData(b);
                handler.sendMessage(message);
                e.printStackTrace();
            }
        }

        /**
         * Codes other than 1 or 2 make no call and send no message, which would leave
         * isLoadFlagBoolean set.
         */
        public void callWeb() {
            if (vtId == 1)
                GetControllerList();
            else if (vtId == 2)
                ChangeControllerDot();
        }

        @Override
        public void run() {
            super.run();
            callWeb();
        }
    }

    /**
     * Runs on the UI thread for every worker reply. It first resets the progress bar, the refresh
     * header and the busy flag, then branches on what.
     */
    Handler QueryReturnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            mPullDownView.onRefreshComplete();
            mPullDownView.setMore(false);
            isLoadFlagBoolean = false;
            switch (msg.what) {
                // A failure clears the door flag and shows a dialog whose only button opens
                // LoginActivity and closes this screen.
                case 3:
                    OpenDoorFlagBoolean = false;
                    new AlertDialog.Builder(TelOpenDoorActivity.this)
                            .setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel), (dialog, which) -> {
                                startActivity(new Intent(TelOpenDoorActivity.this, LoginActivity.class));
                                finish();
                                dialog.dismiss();
                            }).show();
                    break;
                //------------返回的操作---------------------
                case 1:
                    String strSoap = msg.getData().getString("message");
                    // Takes the text between the first '=' and the last ';'. For
                    // "R{Result=<Root/>; }" starti points after '=' and endi at ';', giving
                    // "<Root/>".
                    int starti = strSoap.indexOf("=") + 1;
                    int endi = strSoap.lastIndexOf(";");
                    strSoap = strSoap.substring(starti, endi);
                    try {
                        // A door-change reply is parsed only for its error code, so the controller
                        // list and rows stay as they were.
                        if (OpenDoorFlagBoolean)
                            SAXXmlService.getControlListInfos(strSoap);
                        else
                            objsControllers = SAXXmlService.getControlListInfos(strSoap);
                        // ErrCode 0 means success in both modes. A non-zero code gives a failure
                        // toast only for a door change; a failed list reply changes no rows.
                        if (SAXXmlService.receErrorCode == 0) {
                            if (OpenDoorFlagBoolean) {
                                OpenDoorFlagBoolean = false;
                                Toast.makeText(TelOpenDoorActivity.this, getString(R.string.gsRemoteDoorSuccess), Toast.LENGTH_SHORT).show();
                            } else {
                                // The rows are rebuilt from the new objsControllers so row order
                                // matches list indexes for the click listener.
                                listItem.clear();

                                for (ControlListdata controlListdata : objsControllers) {
                                    StringBuffer DPUNameStringBuffer = new StringBuffer();
                                    DPUNameStringBuffer.append(controlListdata.getdPUNameString());
                                    StringBuffer ConnectedStringBuffer = new StringBuffer();
                                    ConnectedStringBuffer.append(controlListdata.getModelString());
                                    if (controlListdata.getVersionString() != null)
                                        ConnectedStringBuffer.append("  " + controlListdata.getVersionString());
                                    // The status line is the model, then the optional version, the
                                    // online state ("True" means online, any other value means
                                    // offline), and the IP, each separated by two spaces.
                                    if (controlListdata.getConnectedString() != null) {
                                        if (controlListdata.getConnectedString().equals("True"))
                                            ConnectedStringBuffer.append("  " + getString(R.string.gsOnLine));
                                        else
                                            ConnectedStringBuffer.append("  " + getString(R.string.gsNotOnLine));
                                    }
                                    if (controlListdata.getDpuIPString() != null)
                                        ConnectedStringBuffer.append("  " + controlListdata.getDpuIPString());
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("ItemTitle", DPUNameStringBuffer);
                                    map.put("ItemText", ConnectedStringBuffer);
                                    listItem.add(map);
                                }
                                //通知listItemAdapter
                                listItemAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (OpenDoorFlagBoolean) {
                                OpenDoorFlagBoolean = false;
                                Toast.makeText(TelOpenDoorActivity.this, getString(R.string.gsRemoteDoorFailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    break;
            }
        }
    };

    //从XML转化到对象
    public static class SAXXmlService extends DefaultHandler {
        /**
         * Results are kept in static fields and read by getControlListInfos after parsing. Parses
         * running at the same time would share them.
         */
        private static int receErrorCode;
        private static ArrayList<ControlListdata> controlListdatasArr;
        private ControlListdata controlListdata = null;
        private String currentTag = null;// 当前处理的标签
        private StringBuffer soapResults = null;

        //构建函数
        public SAXXmlService() {
        }

        /**
         * Parses the string through globaldata.readXmlInputStream and returns the list built by
         * the handler callbacks; the error code is read separately from receErrorCode.
         */
        public static ArrayList<ControlListdata> getControlListInfos(String strPara) throws Exception {
            SAXParserFactory sf = SAXParserFactory.newInstance();
            SAXParser sp = sf.newSAXParser();
            SAXXmlService saxXmlService = new SAXXmlService();
            sp.parse(globaldata.readXmlInputStream(strPara), saxXmlService);
            return controlListdatasArr;
        }

        public void startDocument() throws SAXException {
            super.startDocument();
            // Each parse starts a new list, so an earlier returned list is not changed by later
            // parses.
            controlListdatasArr = new ArrayList<>();
        }

        public void endDocument() throws SAXException {
        }

        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            // Each Item element starts a new record that the following leaf tags fill in.
            if (localName.equals("Item")) {
                controlListdata = new ControlListdata();
            }
            currentTag = localName;
            // Text is collected fresh for every element, because characters() can deliver one
            // value in several pieces.
            soapResults = new StringBuffer();
        }

        public void endElement(String uri, String localName, String name) throws SAXException {
            super.endElement(uri, localName, name);
            // Only the innermost element's text is stored: the end of a child clears currentTag,
            // so a parent's closing tag such as Item finds it null and assigns nothing.
            if (currentTag != null) {
                String strValueString = soapResults.toString();
                if ("ErrCode".equalsIgnoreCase(currentTag))
                    receErrorCode = Integer.parseInt(strValueString);
                else if ("LineID".equalsIgnoreCase(currentTag))
                    controlListdata.setLineidString(strValueString);
                else if ("LineName".equalsIgnoreCase(currentTag))
                    controlListdata.setLineNameString(strValueString);
                else if ("DPUID".equalsIgnoreCase(currentTag))
                    controlListdata.setdPUIDString(strValueString);
                else if ("DPUName".equalsIgnoreCase(currentTag))
                    controlListdata.setdPUNameString(strValueString);
                else if ("DpuIP".equalsIgnoreCase(currentTag))
                    controlListdata.setDpuIPString(strValueString);
                else if ("DoorCount".equalsIgnoreCase(currentTag))
                    controlListdata.setDoorCountString(strValueString);
                else if ("DpuType".equalsIgnoreCase(currentTag))
                    controlListdata.setDpuTypeString(strValueString);
                else if ("Model".equalsIgnoreCase(currentTag))
                    controlListdata.setModelString(strValueString);
                else if ("Version".equalsIgnoreCase(currentTag))
                    controlListdata.setVersionString(strValueString);
                else if ("HostName".equalsIgnoreCase(currentTag))
                    controlListdata.setHostNameString(strValueString);
                else if ("IsLiftCtrl".equalsIgnoreCase(currentTag))
                    controlListdata.setIsLiftCtrlString(strValueString);
                else if ("IsTimeCtrl".equalsIgnoreCase(currentTag))
                    controlListdata.setIsTimeCtrlString(strValueString);
                else if ("IsLinkCtrl".equalsIgnoreCase(currentTag))
                    controlListdata.setIsLinkCtrlString(strValueString);
                else if ("SupportTempCard".equalsIgnoreCase(currentTag))
                    controlListdata.setSupportTempCardString(strValueString);
                else if ("SupportSuperPIN".equalsIgnoreCase(currentTag))
                    controlListdata.setSupportSuperPINString(strValueString);
                else if ("Connected".equalsIgnoreCase(currentTag))
                    controlListdata.setConnectedString(strValueString);
            }
            // Clearing the tag also makes characters() ignore whitespace between a closing tag and
            // the next opening tag.
            currentTag = null;
            soapResults = null;
            // The record is added only when its Item closes, after all its fields have been set.
            if (localName.equals("Item")) {
                controlListdatasArr.add(controlListdata);
                controlListdata = null;
            }
        }

        public void characters(char[] ch, int start, int len) throws SAXException {
            super.characters(ch, start, len);
            // Text arriving while no element is open is dropped, since soapResults is null then.
            if (currentTag != null) {
                String result = new String(ch, start, len);
                soapResults.append(result);
            }
        }
    }
}
