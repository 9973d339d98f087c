/*
 * Shows the department hierarchy from a SOAP web service as an expandable tree list. onCreate,
 * onResume and pull-to-refresh each start a SearchQueryThread, which calls GetDepartments off the
 * main thread and posts the reply to QueryReturnHandler. isLoadFlagBoolean stops onResume and
 * refresh from starting another query while one is pending. The handler cuts the XML out of the
 * SOAP text and parses it with SAXXmlService into DeptmentListdata records. It then flattens them
 * into mAlllement, which holds every node depth first, and mdisplayElement, which holds the rows
 * now shown. Item clicks expand or collapse a row by splicing children between those lists, and
 * TreeViewAdapter draws each row indented by its level.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.DeptmentListdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class PersonnelMAGActivity extends Activity implements PullDownListView.OnRefreshListioner {

    private Button mAddPersonnelButton;
    private ListView mDeptmentListView;

    private ProgressBar mSearchProgressBar;
    private PullDownListView mPullDownView;


    /**
     * Used only to delay the refresh and load-more callbacks by 1500 ms on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True from the moment a query starts until QueryReturnHandler handles its reply; onResume and
     * the delayed refresh start a query only while it is false.
     */
    private Boolean isLoadFlagBoolean = false;
    /**
     * Rows currently shown, in display order; the adapter holds this same list, so edits here
     * appear after notifyDataSetChanged.
     */
    private ArrayList<TreeElement> mdisplayElement = new ArrayList<TreeElement>();
    /**
     * Every department node, in depth-first order with each node followed by its descendants;
     * expanding a row copies direct children from here into mdisplayElement.
     */
    private ArrayList<TreeElement> mAlllement = new ArrayList<TreeElement>();

    private TreeViewAdapter treeViewAdapter = null;

    /**
     * Last parsed department list, replaced on each successful reply; queryIsHasChild and
     * AddSubDept scan it while the tree is built.
     */
    public static ArrayList<DeptmentListdata> objsDeptments = new ArrayList<DeptmentListdata>();

    /**
     * Time of the last back press that showed the exit toast; zero until the first press, so the
     * first press always shows the toast.
     */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Two back presses within 2000 ms exit. A press at 5000 ms stores 5000 and shows the
        // toast; a second press at 6200 ms sees a gap of 1200 and ends the process, while one at
        // 7500 ms sees 2500 and shows the toast again.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(PersonnelMAGActivity.this,getString(R.string.gsPressAgainExit), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // Returning true consumes the back key, so the default finish does not run on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_mag);

        // Views must be looked up before setListener attaches to the add button and before init
        // shows the progress bar.
        findViewById();

        setListener();

        // init starts the query before the adapter and pull-down view below exist. This works
        // because the reply arrives through QueryReturnHandler on the main thread, and that cannot
        // run until onCreate returns.
        init();

        // The pull-down wrapper's inner list replaces the ListView found in findViewById, so the
        // adapter and listeners below go on the list the wrapper actually shows.
        mPullDownView = (PullDownListView) findViewById(R.id.sreach_control_list);
        mPullDownView.setRefreshListioner(this);
        //掉下现拉刷新部分
        mDeptmentListView = mPullDownView.mListView;

        //默认下拉刷新
        mPullDownView.setMore(false);


        // The adapter shares mdisplayElement, so the rows it draws are exactly the contents of
        // that list.
        treeViewAdapter = new TreeViewAdapter(this,
                R.layout.list_items_image, mdisplayElement);

        //Binding the built tree structure of listview.
        mDeptmentListView.setAdapter(treeViewAdapter);

        //Binding the listener when clicking on Treeview node.
        mDeptmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // the list has a header row, so shift the position by one
                int position_tmp = position - 1;

                //if  don't has child nodes,  nothing to be done.
                if (!mdisplayElement.get(position_tmp).isMhasChild()) {
                    return;
                }

                //If the current node is expanded,we need to hidden the subtree belongs to current node.
                if (mdisplayElement.get(position_tmp).isExpanded()) {

                    //Set the flag bit of the currently selected node as collapsed and change the display of the icon.
                    mdisplayElement.get(position_tmp).setExpanded(false);

                    //Find all subtree belonged to the current selected node that need to be hidden.
                    TreeElement te = mdisplayElement.get(position_tmp);
                    ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
                    // Descendants of the clicked row are the unbroken run of rows after it with a
                    // greater level; the first row at the same or a shallower level ends the run.
                    // With levels 0,1,2,1,0 and a click on row 0, rows 1 to 3 are collected, which
                    // also hides any expanded grandchildren.
                    for (int i = position_tmp + 1; i < mdisplayElement.size()
                            && te.getLevel() < mdisplayElement.get(i).getLevel(); i++) {
                        temp.add(mdisplayElement.get(i));
                    }

                    //Remove all subtree which belongs to the current selected node.
                    mdisplayElement.removeAll(temp);
                    //refresh the ListView.
                    treeViewAdapter.notifyDataSetChanged();
                } else {

                    // Expanding inserts only direct children, right after the clicked row, and j
                    // advances so they keep their mAlllement order. A node's parent field holds
                    // its parent's department ID, which is compared here with the clicked row's
                    // ID.
                    mdisplayElement.get(position_tmp).setExpanded(true);
                    int j = 1;
                    int level = mdisplayElement.get(position_tmp).getLevel() + 1;
                    for (TreeElement treeElement : mAlllement) {
                        if (treeElement.getParent().equals(mdisplayElement.get(position_tmp).getId())) {
                            // The level is reset relative to the clicked row. Children start
                            // collapsed because their own descendants are not inserted.
                            treeElement.setLevel(level);
                            treeElement.setExpanded(false);
                            mdisplayElement.add(position_tmp + j, treeElement);
                            j++;
                        }

                    }

                    treeViewAdapter.notifyDataSetChanged();

                }
            }

        });

        //Binding Context menu for ListView.
        mDeptmentListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // No menu items are added, so long-pressing a row shows nothing.
                return;
            }
        });

    }

    @Override
    public void onResume(){
        // Skips the fetch while one is pending, which is the case on the first resume after
        // onCreate because init set the flag. Later resumes, such as returning from a child
        // screen, reload the whole tree.
        if(!isLoadFlagBoolean)
        {
            isLoadFlagBoolean = true;
            mSearchProgressBar.setVisibility(View.VISIBLE);
            new SearchQueryThread(QueryReturnHandler).dostart(1);
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The query starts 1.5 s after the pull. If one is already pending, none is started, and
        // that pending reply's handler ends the refresh animation.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(!isLoadFlagBoolean){
                    isLoadFlagBoolean = true;
                    new SearchQueryThread(QueryReturnHandler).dostart(1);
                }
            }

        }, 1500);
    }

    @Override
    public void onLoadMore() {
        // Load-more fetches nothing; it only ends the footer state after 1.5 s.
        mHandler.postDelayed(new Runnable() {
            public void run() {
              mPullDownView.onLoadMoreComplete();
            }
        }, 1500);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void findViewById() {

        mSearchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
        mAddPersonnelButton = (Button) this.findViewById(R.id.bt_add);
        // This reference is overwritten in onCreate by the pull-down view's own list.
        mDeptmentListView = (ListView) this.findViewById(R.id.list);

    }

    private void setListener() {

        mAddPersonnelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The started screen gets no intent extras; add mode and department 0 reach it
                // only through these globaldata fields.
                globaldata.gAddPersonnelBoolean = true;
                globaldata.gAddPersonnelDeptid = 0;
                Intent intent = new Intent(PersonnelMAGActivity.this,PersonnelTabsActivity.class);
                startActivity(intent);
            }
        });

    }

    private void init() {
        mSearchProgressBar.setVisibility(View.VISIBLE);
        new SearchQueryThread(QueryReturnHandler).dostart(1);
        // The flag is set after the thread starts. This is enough because only the reply handler
        // clears the flag, and it runs on the main thread after this method returns.
        isLoadFlagBoolean = true;
    }

    //通过数据查询事件号是否查询有子类结构
    public Boolean  queryIsHasChild(String deptcodestring)
    {
        // Linear scan of objsDeptments that returns true at the first record naming this code as
        // its parent code, and false for an empty list or no match. Children are matched by parent
        // code here, not by parent ID.
        Boolean flags = false;
        for (DeptmentListdata objdept :objsDeptments) {
            final String strparentdeptcode = objdept.getParentDeptCodeString();
            if (deptcodestring.equals(strparentdeptcode)){
                flags = true;
                break;
            }
        }
        return  flags;
    }

    // Recursively adds all sub-departments of the given department code to the full element list
    public void AddSubDept (String deptcode,int plevel)
    {

        // Walks each record whose parent code equals deptcode, appends it to mAlllement at level
        // plevel+1, then recurses into its children before moving on. For A with children B and C,
        // and B with child D, the order is A, B, D, C. Nothing goes into mdisplayElement, so
        // sub-departments stay hidden until their parent is expanded.
        for (DeptmentListdata objdept :objsDeptments) {
            final String strdeptcode = objdept.getDeptCodeString();
            if (deptcode.equals(objdept.getParentDeptCodeString())){
                Boolean flag = queryIsHasChild(strdeptcode);
                StringBuffer sbText = new StringBuffer();
                sbText.append(getString(R.string.gsDepartmentsNum));
                // The person count is appended only when present; otherwise the row text is the
                // label alone.
                if(objdept.getPersonNumString() != null) {
                    sbText.append("  " + objdept.getPersonNumString());
                }
                final TreeElement mTreeElement = new TreeElement(objdept.getDeptIDString(),objdept.getDeptNameString() ,sbText.toString(), true,flag, objdept.getParentDeptIDString(), plevel+1, false);
                mAlllement.add(mTreeElement);
                if(flag) {
                    AddSubDept(objdept.getDeptCodeString(),plevel+1);
                }
            }
        }
    }

    // Receives the query results and rebuilds the department tree
    Handler QueryReturnHandler  = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every reply code. It hides the progress bar, ends the pull-down refresh and
            // clears the pending flag, so a later resume or pull can query again.
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            mPullDownView.onRefreshComplete();
            mPullDownView.setMore(false);
            isLoadFlagBoolean = false;

            switch (msg.what)
            {
                case 1:

                    Bundle b = msg.getData();
                    String strBufXML = b.getString("message");
                    // The SOAP body prints as name{property=value; }, so the text between the
                    // first '=' and the last ';' is the XML payload; for example "R{X=abc; }"
                    // yields "abc", and a ';' inside the payload does not cut it short.
                    String strResult = strBufXML.substring(strBufXML.indexOf("=")+1, strBufXML.lastIndexOf(";"));
                    try {

                        objsDeptments = SAXXmlService.getDeptmentsListInfos(strResult);
                        // The parser keeps its result in a static field. Clearing it here leaves
                        // objsDeptments, which globaldata also points at, as the only holder of
                        // the list.
                        SAXXmlService.deptmentListdatasArr = null;

                        globaldata.gsDeptmentListdatas = new ArrayList<DeptmentListdata>();
                        globaldata.gsDeptmentListdatas = objsDeptments;

                        // Both lists are rebuilt from scratch, so any rows expanded before a
                        // reload come back collapsed.
                        mdisplayElement.clear();
                        mAlllement.clear();

                        for (DeptmentListdata objdept :objsDeptments) {
                            final String strdeptcode = objdept.getDeptCodeString();

                            // A four-character code is treated as top level. It becomes a visible
                            // level-0 row, and its whole subtree is appended to mAlllement behind
                            // it.
                            if (strdeptcode.length()==4)
                            {
                                Boolean flags = queryIsHasChild(strdeptcode);
                                StringBuffer sbText = new StringBuffer();
                                sbText.append(getString(R.string.gsDepartmentsNum));
                                if(objdept.getPersonNumString() != null) {
                                    sbText.append("  " + objdept.getPersonNumString());
                                }
                                final TreeElement mTreeElement = new TreeElement(objdept.getDeptIDString(),objdept.getDeptNameString() ,sbText.toString(), false,flags, objdept.getParentDeptIDString(), 0, false);
                                mdisplayElement.add(mTreeElement);
                                mAlllement.add(mTreeElement);

                                if(flags) {
                                    AddSubDept(objdept.getDeptCodeString(),0);
                                }
                            }
                            else {
                                // A longer code becomes a root only when no record has its code
                                // minus the last three characters. For 0001002 the prefix is 0001,
                                // and if a record with code 0001 exists, this record is not added
                                // as a root here.
                                Boolean bResult = false;
                                for (DeptmentListdata objdeptmax : objsDeptments) {
                                    String strsubcode = strdeptcode.substring(0,strdeptcode.length()-3);
                                    final String strdeptcodemax = objdeptmax.getDeptCodeString();
                                    if (strsubcode.equals(strdeptcodemax)){
                                        bResult = true;
                                        break;
                                    }
                                }

                                if(!bResult)
                                {

                                    Boolean flags = queryIsHasChild(strdeptcode);
                                    StringBuffer sbText = new StringBuffer();
                                    sbText.append(getString(R.string.gsDepartmentsNum));
                                    if(objdept.getPersonNumString() != null) {
                                        sbText.append("  " + objdept.getPersonNumString());
                                    }
                                    final TreeElement mTreeElement = new TreeElement(objdept.getDeptIDString(),objdept.getDeptNameString() ,sbText.toString(), false,flags, objdept.getParentDeptIDString(), 0, false);
                                    mdisplayElement.add(mTreeElement);
                                    mAlllement.add(mTreeElement);
                                    if(flags) {

                                    AddSubDept(objdept.getDeptCodeString(),0);
                                    }
                                }

                            }

                        }


                        // Runs only after the whole tree is rebuilt, so the list redraws once per
                        // reply.
                        treeViewAdapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        // Parsing happens before the lists are cleared, so a parse error leaves
                        // the previous tree on screen. An error while building is only logged and
                        // skips notifyDataSetChanged.
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                // what 3 means the call threw or returned no result. The dialog's only button
                // opens LoginActivity and closes this screen.
                case 3:
                    new AlertDialog.Builder(PersonnelMAGActivity.this)
                            .setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(PersonnelMAGActivity.this,
                                                    LoginActivity.class);
                                            PersonnelMAGActivity.this.startActivity(intent);
                                            PersonnelMAGActivity.this.finish();
                                            dialog.dismiss();
                                        }
                                    }).show();
                    break;
            }

        }
    };

    //XML 服务封装类
    public static class SAXXmlService extends DefaultHandler{
        /**
         * Text of the current element. characters appends to it because SAX may deliver one text
         * node in several calls.
         */
        private StringBuffer soapResults;
        /**
         * Set on this handler instance from the ErrCode element's text.
         */
        public int errcode;
        /**
         * Static so that the static getDeptmentsListInfos can return what the handler instance
         * filled; startDocument gives each parse a new list.
         */
        private static ArrayList<DeptmentListdata> deptmentListdatasArr;
        /**
         * Record being filled between an Item start tag and its end tag.
         */
        private DeptmentListdata  deptmentListdata = null;
        /**
         * Name of the innermost open element, or null after any element ends, so text between an
         * end tag and the next start tag is ignored.
         */
        private String currentTag = null;

        /**
         * Parses the XML text and returns the records gathered in that parse, one per Item
         * element; parser errors propagate to the caller.
         */
        public static ArrayList<DeptmentListdata> getDeptmentsListInfos(String xmlData) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            SAXXmlService xmlService = new SAXXmlService();
            parser.parse(globaldata.readXmlInputStream(xmlData), xmlService);
            return deptmentListdatasArr;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            deptmentListdatasArr = new ArrayList<DeptmentListdata>();
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Every start tag resets currentTag and the text buffer, so each field reads only its
            // own text.
            if(localName.equals("Item")){
                deptmentListdata = new DeptmentListdata();
            }
            currentTag = localName;
            soapResults = new StringBuffer();
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            // Only the first end tag after a start tag finds currentTag set. For a field inside
            // Item this stores the value; the Item's own end tag then arrives with currentTag null
            // and assigns nothing.
            if(currentTag!=null)

            {
                String currentValue = soapResults.toString();
                // Tag names are compared ignoring case, and tags not listed here fall through
                // without effect.
                if ("ErrCode".equalsIgnoreCase(currentTag)) {
                    errcode = Integer.parseInt(currentValue);
                }
                else if ("DeptID".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setDeptIDString(currentValue);
                }
                else if ("DeptCode".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setDeptCodeString(currentValue);
                }
                else if ("DeptName".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setDeptNameString(currentValue);
                }
                else if ("Director".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setDirectorString(currentValue);
                }
                else if ("ParentDeptID".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setParentDeptIDString(currentValue);
                }
                else if ("ParentDeptCode".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setParentDeptCodeString(currentValue);
                }
                else if ("ParentDeptName".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setParentDeptNameString(currentValue);
                }
                else if ("PersonNum".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setPersonNumString(currentValue);
                }
                else if ("Remark".equalsIgnoreCase(currentTag))
                {
                    deptmentListdata.setRemarkString(currentValue);
                }
            }

            soapResults = null;
            currentTag = null;

            // A closing Item appends the finished record and clears the slot for the next one.
            if(localName.equals("Item")){
                deptmentListdatasArr.add(deptmentListdata);
                deptmentListdata = null;
            }
        }
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Text outside a tracked element is dropped.
            if(currentTag!=null){
                String currentValue=new String(ch, start, length);
                soapResults.append(currentValue);
                currentValue = null;
            }
        }
    }


    //定义数据查询线程
    public class SearchQueryThread extends Thread{
        /**
         * Receives the reply; the activity passes QueryReturnHandler, so messages are handled on
         * the main thread.
         */
        public Handler handler;
        public int vtId;

        public SearchQueryThread(Handler handler)
        {
            this.handler = handler;
        }
        /**
         * Records the action code and starts the thread, so run and callWeb execute off the main
         * thread. A Thread can be started only once, so every query creates a new instance.
         */
        public void dostart(int actionId) {
            vtId = actionId;
            start();
        }

        public void callWeb()
        {

            SoapSerializationEnvelope envelope = null;

            //环境参数
            String		methodname	= "GetDepartments";
            String spacenameString = "http://tempuri.org/";
            // Parameter names, in the same order as their values in obvalues below.
            String[]	propertys	= { "AppKey","TimeStamp","DeptID","ValidCode"};
            String strMD5Value = null;

            // The timestamp is 14 digits from year to second, in device local time. The same
            // string is sent as TimeStamp and hashed into ValidCode.
            SimpleDateFormat simp = new SimpleDateFormat("yyyyMMddHHmmss");
            String  strNow = simp.format(new Date());

            try {
                // ValidCode is the MD5 of the timestamp followed by the stored password; if
                // hashing throws, strMD5Value stays null.
                strMD5Value = MD5util.getStringMD5String(strNow + globaldata.gPasswardString);

            } catch (IOException e1) {
                e1.printStackTrace();
            }

             // AppKey carries the user name, and DeptID is sent as "-1".
             Object[]	obvalues	= { globaldata.gUserNameString,strNow, "-1",strMD5Value};
            WebserviceUtiler wObj = new WebserviceUtiler (spacenameString,methodname,globaldata.webServerURLString, propertys, obvalues);
            try {
                // If the call throws, envelope stays null, so the getResponse call below throws
                // and the catch turns that into a what 3 message.
                envelope = wObj.getWebServicesReturner();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try{
                //envelope.getResponse()获取服务端返回值
                if(null!=envelope.getResponse()){
                    // The body's text form is sent, not a parsed object; the handler cuts the XML
                    // out of that string.
                    String strBuf = ((SoapObject)envelope.bodyIn).toString();

                    // what 1 carries the SOAP text under "message". what 3 below carries the
                    // exception text under "error", or nothing for a reply with no result,
                    // and the handler reads only the what code.
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = 1;
                    b.putString("message",strBuf);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }else{
                    System.out.println(" vote faile");
                    // A reply with no result gets an empty what 3 message, which shows the same
                    // dialog as an exception.
                    handler.sendEmptyMessage(3);
                }
            }catch (Exception e) {
                System.out.println("IO error");
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                msg.what = 3;
                b.putString("error",e.getMessage());
                msg.setData(b);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

        @Override
        public void run()
        {
            super.run();
            // The whole request, including the MD5 step and the network call, runs on this worker
            // thread.
            callWeb();

        }

    }

    //显示树形列表的Adapter based on ArrayAdapter.
    private class TreeViewAdapter extends ArrayAdapter {
        private LayoutInflater mInflater;
        /**
         * Shown for rows that have children and are collapsed.
         */
        private Bitmap mIconCollapse;
        /**
         * Shown for expanded rows and for rows with no children.
         */
        private Bitmap mIconExpand;
        private List<TreeElement> mElementlist;

        public TreeViewAdapter(Context context, int textViewResourceId,
                               List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            // This is the list the activity passes in, mdisplayElement, so the count and the rows
            // follow its edits.
            mElementlist = objects;

            mIconCollapse = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.category);
            mIconExpand = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.folder);
        }

        @Override
        public int getCount() {
            return mElementlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index, not the TreeElement; the activity's click handler reads
            // mdisplayElement directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Views are inflated and looked up once per row view, then reused through the
            // ViewHolder tag when the ListView recycles convertView.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_items_image, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.ItemTitle);
                holder.itemtext = (TextView) convertView.findViewById(R.id.ItemText);
                holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.itemdeptinfo = (ImageButton) convertView.findViewById(R.id.imageBt_deptInfo);
                // The listener is attached only when a row view is created, so it reads the
                // department ID from the button's tag at click time. The tag is reset below on
                // every bind, which keeps a recycled row pointing at its current department.
                holder.itemdeptinfo.setOnClickListener(new BtnOnClickListener(position));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int layer = 0;

            layer = mElementlist.get(position).getLevel();

            // The indent grows by 31 px per level from a base of 10, so level 0 gets 10 and level
            // 2 gets 72.
            if (layer == 0) {
                holder.icon.setPadding(10, holder.icon.getPaddingTop(), 0,
                        holder.icon.getPaddingBottom());
            } else {
                holder.icon.setPadding(10 + layer * 31, holder.icon.getPaddingTop(), 0,
                        holder.icon.getPaddingBottom());
            }

            holder.text.setText(mElementlist.get(position).getItemTitleString());
            holder.itemtext.setText(mElementlist.get(position).getItemTextString());
            holder.itemdeptinfo.setTag(mElementlist.get(position).getId());

            // The collapsed icon appears only on rows that have children and are not expanded;
            // expanded rows and leaves share the other icon.
            if (mElementlist.get(position).isMhasChild()
                    && (!mElementlist.get(position).isExpanded())) {
                holder.icon.setImageBitmap(mIconCollapse);
                holder.icon.setVisibility(View.VISIBLE);
            } else if (mElementlist.get(position).isMhasChild()
                    && (mElementlist.get(position).isExpanded())) {
                holder.icon.setImageBitmap(mIconExpand);
                holder.icon.setVisibility(View.VISIBLE);
            } else if (!mElementlist.get(position).isMhasChild()){
                holder.icon.setImageBitmap(mIconExpand);
                holder.icon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class BtnOnClickListener implements View.OnClickListener{
            public BtnOnClickListener(int pos){
            }
            @Override
            public void onClick(View v){
                // The department ID from the tag reaches PersonnelListActivity through globaldata,
                // not intent extras.
                globaldata.gsDeptidToPersonnelListString = v.getTag().toString();
                Intent intent = new Intent(PersonnelMAGActivity.this, PersonnelListActivity.class);
                startActivity(intent);

            }
        }

        class ViewHolder {
            TextView text;
            TextView itemtext;
            ImageView icon;
            ImageButton itemdeptinfo;
        }


    }


}
