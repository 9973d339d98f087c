/*
 * Shows the details of one card event taken from globaldata.gSelectCarddataDetail and, when that
 * event has personnel ID "0", lets the user start adding a person for its card. onCreate binds the
 * views, wires the buttons and fills the fields, in that order, because the listeners and init use
 * the fields that findViewById sets. The add button shows a progress bar and starts
 * SearchQueryThread, which calls the GetDepartments web service off the UI thread and posts either
 * the raw SOAP body or a failure code to QueryReturnHandler. The handler cuts the body down to XML
 * and parses it with SAXXmlService into globaldata.gsDeptmentListdatas. On error code 0 it sets
 * the add-personnel globals and opens PersonnelTabsActivity; on failure it offers a way back to
 * login.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.DeptmentListdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class CardEventsDetailActivity extends Activity {
    private TextView mEventTimeTextView,mEventCodeTextView,mEventNameTextView,mAddressNameTextView,mLineIdTextView,mDpuIdTextView,mDpuNameTextView,mDotIdTextView,mDotNameTextView,
                     mCardNoTextView,mDeptNameTextView,mPersonnelIdTextView,mPersonnelCodeTextView,mPersonnelNameTextView,mLastNameTextView;
    private Button mCancelButton,mAddPersonnelButton;
    private ProgressBar mSearchProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_events_detail);
        // Must run before setListener and init, which dereference the view fields it assigns.
        findViewById();
        setListener();
        init();
    }
    /**
     * Private overload with no arguments; the calls inside pass an id, so they reach
     * Activity.findViewById and not this method.
     */
    private void findViewById(){
        mEventTimeTextView = (TextView) this.findViewById(R.id.textView17);
        mEventCodeTextView = (TextView) this.findViewById(R.id.textView18);
        mEventNameTextView = (TextView) this.findViewById(R.id.textView19);
        mAddressNameTextView = (TextView) this.findViewById(R.id.textView20);
        mLineIdTextView = (TextView) this.findViewById(R.id.textView21);
        mDpuIdTextView = (TextView) this.findViewById(R.id.textView22);
        mDpuNameTextView = (TextView) this.findViewById(R.id.textView23);
        mDotIdTextView = (TextView) this.findViewById(R.id.textView24);
        mDotNameTextView = (TextView) this.findViewById(R.id.textView25);
        mCardNoTextView = (TextView) this.findViewById(R.id.textView26);
        mDeptNameTextView = (TextView) this.findViewById(R.id.textView27);
        mPersonnelIdTextView = (TextView) this.findViewById(R.id.textView28);
        mPersonnelCodeTextView = (TextView) this.findViewById(R.id.textView29);
        mPersonnelNameTextView = (TextView) this.findViewById(R.id.textView30);
        mLastNameTextView = (TextView) this.findViewById(R.id.textView31);
        mCancelButton=(Button) this.findViewById(R.id.uCancel);
        mAddPersonnelButton=(Button) this.findViewById(R.id.bt_add);
        mSearchProgressBar=(ProgressBar) this.findViewById(R.id.searchProgressBar);
    }
    private void setListener(){
        mCancelButton.setOnClickListener((v) -> finish());
         // Shows the progress bar before starting the thread; the handler hides it again whatever
         // result arrives.
         mAddPersonnelButton.setOnClickListener((v) -> {
             mSearchProgressBar.setVisibility(View.VISIBLE);
             // Each click starts a new thread, so repeated clicks run several queries and each
             // result reaches the handler.
             new SearchQueryThread(QueryReturnHandler).dostart(1);
         });
    }
    /**
     * Reads the selected card event from shared global state, so that object must be set before
     * this activity starts.
     */
    private void init(){
        mEventTimeTextView.setText(globaldata.gSelectCarddataDetail.geteVTimeString());
        mEventCodeTextView.setText(globaldata.gSelectCarddataDetail.geteVCodeString());
        mEventNameTextView.setText(globaldata.gSelectCarddataDetail.geteVNameString());
        mAddressNameTextView.setText(globaldata.gSelectCarddataDetail.getAddressNameString());
        mLineIdTextView.setText(globaldata.gSelectCarddataDetail.getLineidString());
        mDpuIdTextView.setText(globaldata.gSelectCarddataDetail.getdPUIDString());
        mDpuNameTextView.setText(globaldata.gSelectCarddataDetail.getdPUNameString());
        mDotIdTextView.setText(globaldata.gSelectCarddataDetail.getDotIDString());
        mDotNameTextView.setText(globaldata.gSelectCarddataDetail.getDotNameString());
        mCardNoTextView.setText(globaldata.gSelectCarddataDetail.getCardNOString());
        mDeptNameTextView.setText(globaldata.gSelectCarddataDetail.getDeptNameString());
        mPersonnelIdTextView.setText(globaldata.gSelectCarddataDetail.getPersonnelIDString());
        mPersonnelCodeTextView.setText(globaldata.gSelectCarddataDetail.getPersonnelCodeString());
        mPersonnelNameTextView.setText(globaldata.gSelectCarddataDetail.getPersonnelNameString());
        mLastNameTextView.setText(globaldata.gSelectCarddataDetail.getLastNameString());
        // The add-personnel button is made visible only when the personnel ID is exactly the
        // string "0"; for any other ID it keeps the visibility the layout gives it.
        if(globaldata.gSelectCarddataDetail.getPersonnelIDString().equals("0"))
        {
            mAddPersonnelButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so this Handler is bound to
     * the main Looper and handleMessage runs on the UI thread even though SearchQueryThread sends
     * the messages. what=1 carries the SOAP body under "message"; what=3 means the call failed.
     */
    Handler QueryReturnHandler = new Handler() {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mSearchProgressBar.setVisibility(View.INVISIBLE);
        switch (msg.what) {
            case 1:
                Bundle b = msg.getData();
                String returnXml=b.getString("message");
                // Keeps only the text between the first '=' and the last ';' of the SoapObject
                // string, e.g. "R{Result=<a/>; }" becomes "<a/>"; with no '=' the start index
                // becomes 0.
                returnXml=returnXml.substring(returnXml.indexOf("=")+1,returnXml.lastIndexOf(";"));
                try {
                    globaldata.gsDeptmentListdatas=new ArrayList<DeptmentListdata>();
                    globaldata.gsDeptmentListdatas=SAXXmlService.getDeptmentsListInfos(returnXml);
                    // errcode is static and set only when an ErrCode element is parsed, so a
                    // response without one leaves the value from an earlier parse.
                    if(SAXXmlService.errcode==0)
                    {
                        globaldata.gAddPersonnelBoolean=true;
                        // Passes add-personnel mode, department ID 0 and this event's card number
                        // to the next screen through globals rather than Intent extras.
                        globaldata.gAddPersonnelDeptid=0;
                        globaldata.gAddPersonnelCardNoString=globaldata.gSelectCarddataDetail.getCardNOString();
                        startActivity(new Intent(CardEventsDetailActivity.this, PersonnelTabsActivity.class));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            // Sent when the service returned no response or the call threw.
            case 3:
                AlertDialog netfailedAlertDialog=    new AlertDialog.Builder(CardEventsDetailActivity.this)
                        .setTitle(getString(R.string.gsPrompt))
                        .setMessage(getString(R.string.gsConnectFailed))
                        .setNeutralButton(getString(R.string.ucancel), (dialog,which) ->  {
                            // Pressing the dialog's button sends the user to LoginActivity and
                            // closes this screen.
                            startActivity(new Intent(CardEventsDetailActivity.this, LoginActivity.class));
                            finish();
                            dialog.dismiss();
                        }
                        ).show();
                break;
        }
    }
};
    /**
     * Worker thread for one GetDepartments call; dostart records the query id and starts it, so
     * each instance can be started only once, since Thread.start throws on a second call.
     */
    public  class SearchQueryThread extends Thread {
        public Handler handler;
        public int vtId;
        public SearchQueryThread(Handler h) {
            handler = h;
        }
        public void dostart(int qID) {
            vtId = qID;
            this.start();
        }
        public void callWeb() {
            String methodString="GetDepartments";
            // The timestamp is 14 digits, year through second; it is sent with the request and
            // also hashed into ValidCode.
            SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate=new Date();
            String timeStampString=formatter.format(curDate);
            SoapSerializationEnvelope envelope=null;
            String validCodeString= null;
            try {
                // ValidCode is the MD5 string of the timestamp followed directly by the stored
                // password.
                validCodeString = MD5util.getStringMD5String(timeStampString+globaldata.gPasswardString);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            //02 根据url和参数名称实例化webserviceutiler，以便接收其返回值
            WebserviceUtiler utr=new WebserviceUtiler("http://tempuri.org/",methodString,globaldata.webServerURLString,new String[] {"AppKey","TimeStamp","DeptID","ValidCode"},new Object[] {globaldata.gUserNameString,timeStampString,"-1",validCodeString});
            try {
                envelope=utr.getWebServicesReturner();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            // If the call above threw, envelope is still null, and the resulting exception is
            // caught below and reported as what=3 like any other failure.
            try {
                if(envelope.getResponse()!=null)
                {
                    // Sends the whole SOAP body as text; the handler extracts the XML from it.
                    String  returnString=((SoapObject) envelope.bodyIn).toString();
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = 1;
                    b.putString("message", returnString);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
                else
                {
                    System.out.println(" vote faile");
                    handler.sendEmptyMessage(3);
                }
            }catch (Exception e) {
                System.out.println("IO error");
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                msg.what = 3;
                b.putString("error", e.getMessage());
                msg.setData(b);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
        /**
         * callWeb runs here, on this thread, so the network call stays off the UI thread.
         */
        public void run() {
            super.run();
            this.callWeb();
        }
    }
    /**
     * SAX handler that turns the department XML into DeptmentListdata objects; the result list and
     * the error code are static fields, so every parse writes to the same fields.
     */
    public static class SAXXmlService extends DefaultHandler {
        private DeptmentListdata deptmentListdata = null;
        private static ArrayList<DeptmentListdata> deptmentListdatasArr;
        private String currentTag = null;
        public  static int errcode;
        private StringBuffer soapResults;
        /**
         * Disables external entity loading where the parser supports it, then parses the string
         * through globaldata.readXmlInputStream and returns the list that startDocument created
         * and endElement filled.
         */
        public static ArrayList<DeptmentListdata> getDeptmentsListInfos(String xml) throws Exception{
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser does not support these features; it then resolves no external entities anyway
            }
            SAXParser parser = factory.newSAXParser();
            SAXXmlService saxService=new SAXXmlService();
            InputStream xmlInputStream=globaldata.readXmlInputStream(xml);
            parser.parse(xmlInputStream,saxService);
            return deptmentListdatasArr;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // A new list for each parse, so a list returned earlier is not changed by later
            // parses.
            deptmentListdatasArr = new ArrayList<DeptmentListdata>();
        }
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);
            // Each Item element starts a new record that the following field elements fill in.
            if (localName.equals("Item")) {
                deptmentListdata=new DeptmentListdata();
            }
            currentTag = localName;
            // Text is collected afresh for every element, since characters may deliver one
            // element's text in several chunks.
            soapResults = new StringBuffer();
        }
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // currentTag is non-null only for an element with no child element since its start,
            // because each endElement clears it; so only leaf elements such as DeptName assign
            // values, and a closing Item skips this block.
            if (currentTag != null) {
                String currentTagValue =soapResults.toString();
                // Field names match ignoring case, while Item is matched exactly.
                if("ErrCode".equalsIgnoreCase(currentTag))
                {
                    errcode=Integer.parseInt(currentTagValue);
                }else if ("DeptID".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setDeptIDString(currentTagValue);
                } else if ("DeptCode".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setDeptCodeString(currentTagValue);
                } else if ("DeptName".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setDeptNameString(currentTagValue);
                } else if ("Director".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setDirectorString(currentTagValue);
                } else if ("ParentDeptID".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setParentDeptIDString(currentTagValue);
                } else if ("ParentDeptCode".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setParentDeptCodeString(currentTagValue);
                } else if ("ParentDeptName".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setParentDeptNameString(currentTagValue);
                } else if ("PersonNum".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setPersonNumString(currentTagValue);
                } else if ("Remark".equalsIgnoreCase(currentTag)) {
                    deptmentListdata.setRemarkString(currentTagValue);
                }
            }
            soapResults = null;
            currentTag = null;
            // The record is added when its Item closes, after all its fields have been set.
            if (localName.equals("Item")) {
                deptmentListdatasArr.add(deptmentListdata);
                deptmentListdata= null;
            }
        }
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Text outside a leaf element, such as whitespace between tags, is dropped because
            // currentTag is null then.
            if (currentTag != null) {
                String theString = new String(ch, start, length);
                soapResults.append(theString);
            }
        }
        @Override
        public void endDocument(){
        }
    }
}
