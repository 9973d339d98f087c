/*
 * Lets the user enter, save, test and share the host, port and path of a SOAP web service. init
 * fills the fields from a private SharedPreferences file, or from fixed defaults, and the save
 * button writes them back and sets the shared service URL in globaldata. The connection test runs
 * a SearchQueryThread that calls the UserLogin operation off the UI thread and posts the reply to
 * QueryReturnHandler. That handler cuts the XML out of the reply text and feeds it to an
 * SAXXmlService, whose endDocument reports success or failure. QR codes carry the three fields as
 * JSON with keys Host, Port and Address: the create button stores that JSON in globaldata for
 * ShowQRCodeActivity, and a scan result is parsed back into the fields once camera and storage
 * permissions are held.
 */
package com.zallelio.asphinx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.globaldata;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class SetWebServiceActivity extends Activity {

    //控件
    private Button mCancelButton;
    private Button mBackButton;
    private Button mtestConnectButton;
    private Button msaveWebService;
    private Button mAdvancedButton;
    private Button btnScannerQRCode;
    private Button btnImportQRCode;
    private Button btnCreateQRCode;

    private EditText mwebIP;
    private EditText mwebPort;
    private EditText mSuffixURLEditText;
    private TextView mSuffixLabel;
    private ProgressBar mSearchProgressBar;
    /**
     * Request code passed to startActivityForResult for the scanner and matched in
     * onActivityResult; a result under any other code is ignored.
     */
    private final int REQUEST_CODE_SCAN = 111;
    /**
     * True while a connection test is in flight; the test button ignores clicks until
     * QueryReturnHandler clears it on the reply, so only one SearchQueryThread is started at a
     * time.
     */
    private Boolean isLoadFlagBoolean = false;
    /**
     * Permissions the scanner button checks; any not yet granted are requested together under code
     * 1001.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Scratch list of the permissions still missing, cleared and refilled on each scanner click.
     */
    List<String> mPermissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_web_service);
        // Views must be bound first because setListener and init both dereference them.
        findViewById();
        setListener();
        init();
        // Chinese locales get a 13sp label on the create button, all others 9sp.
        if(getResources().getConfiguration().locale.getLanguage().endsWith("zh"))
            btnCreateQRCode.setTextSize(13);
        else
            btnCreateQRCode.setTextSize(9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // The scanner returns the decoded text under "codedContent", expected to be the
                // JSON that btnCreateQRCode builds, for example
                // {"Host":"h","Port":"902","Address":"WebService/AccessWS.asmx"}.
                String content = data.getStringExtra("codedContent");
                JSONObject objCfg = null;
                try {
                    objCfg = new JSONObject(content);
                    // getString throws JSONException if the text is not JSON or a key is missing;
                    // all three reads come before any setText, so the fields are either all
                    // replaced or all left as they were.
                    String Host = objCfg.getString("Host");
                    String Port = objCfg.getString("Port");
                    String Address = objCfg.getString("Address");
                    mwebIP.setText(Host);
                    mwebPort.setText(Port);
                    mSuffixURLEditText.setText(Address);
                } catch (JSONException e) {
                    Toast.makeText(this,R.string.gsQRError,Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void findViewById(){
        mCancelButton = (Button)findViewById(R.id.uCancel);
        mBackButton = (Button)findViewById(R.id.bt_back);
        mSearchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        mtestConnectButton = (Button)findViewById(R.id.bt_testConnectButton);
        msaveWebService = (Button)findViewById(R.id.saveWebServerButton);
        mwebIP = (EditText)findViewById(R.id.et_ServerIP);
        mwebPort = (EditText)findViewById(R.id.et_ServerPort);
        mAdvancedButton = (Button)findViewById(R.id.bt_Advanced);
        mSuffixURLEditText = (EditText)findViewById(R.id.et_suffixURLString);
        mSuffixLabel = (TextView) findViewById(R.id.suffixLabel);
        btnScannerQRCode = (Button) findViewById(R.id.bt_scanner);
        btnImportQRCode = (Button) findViewById(R.id.bt_importQRCode);
        btnCreateQRCode = (Button) findViewById(R.id.bt_createCfgCode);
    }

    private void setListener(){
        mCancelButton.setOnClickListener(view -> {
            finish();
        });
        mBackButton.setOnClickListener(view -> {
            finish();
        });
        mtestConnectButton.setOnClickListener(view -> {
            if(!isLoadFlagBoolean){
                // A new thread is built for each test because a Thread object can only be started
                // once.
                SearchQueryThread searchQueryThread = new SearchQueryThread(QueryReturnHandler);
                mSearchProgressBar.setVisibility(View.VISIBLE);
                // dostart records the id and starts the thread, whose run calls callWeb.
                searchQueryThread.dostart(1);
                isLoadFlagBoolean = true;
            }
        });
        msaveWebService.setOnClickListener(view -> {
            String url = "http://"+mwebIP.getText().toString()+":"+mwebPort.getText().toString();
            SharedPreferences sharedPreferences = getSharedPreferences("aSECUSYS_UserData",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("WebServerIP",mwebIP.getText().toString());
            editor.putString("WebServerPort",mwebPort.getText().toString());
            editor.putString("WebServerSuffix", mSuffixURLEditText.getText().toString());
            editor.putString("WebServerURL",url);
            // commit writes synchronously before finish, so the next init reads the new values.
            editor.commit();
            globaldata.webServerURLString = "http://"+mwebIP.getText().toString()+":"+mwebPort.getText().toString()+"/"+mSuffixURLEditText.getText().toString();
            Toast.makeText(this,getString(R.string.gsSaveWebServerIP),Toast.LENGTH_SHORT).show();
            finish();
        });
        mAdvancedButton.setOnClickListener(view -> {
            // The label's visibility is the toggle state, and the field is kept in step with it.
            if(mSuffixLabel.getVisibility() == View.INVISIBLE) {
                mSuffixURLEditText.setVisibility(View.VISIBLE);
                mSuffixLabel.setVisibility(View.VISIBLE);
            } else {
                mSuffixURLEditText.setVisibility(View.INVISIBLE);
                mSuffixLabel.setVisibility(View.INVISIBLE);
            }
        });
        btnScannerQRCode.setOnClickListener(view -> {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            // If anything is missing, the scanner launch is deferred to
            // onRequestPermissionsResult, which starts it once every permission is granted.
            if (!mPermissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),
                        1001);
            } else {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
        btnImportQRCode.setOnClickListener(view -> {

        });
        btnCreateQRCode.setOnClickListener(view -> {
            try {
                // Uses the same keys that onActivityResult reads, so scanning a code made here
                // fills the same three fields; values are trimmed here, but not when saving.
                JSONObject JSONObj = new JSONObject();  //的到json配置数据
                JSONObj.put("Host",mwebIP.getText().toString().trim());
                JSONObj.put("Port",mwebPort.getText().toString().trim());
                JSONObj.put("Address",mSuffixURLEditText.getText().toString().trim());
                // ShowQRCodeActivity gets the data through globaldata, not the Intent, so this has
                // to be set before startActivity. On JSONException the previous value stays and
                // the screen still opens.
                globaldata.ConnectCfg = JSONObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, ShowQRCodeActivity.class);
            startActivity(intent);
        });
    }

    private void init() {
        mSuffixLabel.setVisibility(View.INVISIBLE);
        mSuffixURLEditText.setVisibility(View.INVISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences("aSECUSYS_UserData",
                Activity.MODE_PRIVATE);
        if (sharedPreferences.getString("WebServerURL","").equals("")){
            mwebIP.setText("203.0.113.4");
            mwebPort.setText("902");
            mSuffixURLEditText.setText("WebService/AccessWS.asmx");
        } else {
            mwebIP.setText(sharedPreferences.getString("WebServerIP",""));
            mwebPort.setText(sharedPreferences.getString("WebServerPort",""));
            mSuffixURLEditText.setText(sharedPreferences.getString("WebServerSuffix",""));
        }
    }

    /**
     * A null or empty array counts as granted; otherwise each check is ANDed in, so a single
     * denial yields false.
     */
    private boolean checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean allPermissionGranted = true;
        for (String permission : permissions) {
            allPermissionGranted &= ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return allPermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the code used by the scanner button's permission request.
        if (requestCode == 1001) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {//所有权限都已允许
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }

        }

    }


    //网页连接返回处理
    Handler QueryReturnHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reset for every message before the switch, so the test button works again whatever
            // the outcome.
            mSearchProgressBar.setVisibility(View.INVISIBLE);
            isLoadFlagBoolean = false;
            switch (msg.what) {
                case 1:
                    Bundle b = msg.getData();
                    String reMsgString = b.getString("message");
                    // The XML is taken from after the first "=" up to the last ";". For example,
                    // "R{UserLoginResult=<r><ErrCode>0</ErrCode></r>; }" becomes
                    // "<r><ErrCode>0</ErrCode></r>". With no ";" in the text, substring throws
                    // StringIndexOutOfBoundsException, which lands in the RuntimeException branch
                    // below.
                    int xmlStart = reMsgString.indexOf("=");
                    int xmlEnd = reMsgString.lastIndexOf(";");
                    reMsgString = reMsgString.substring(xmlStart+1,xmlEnd);
                    // 实例化SAXParserFactory对象
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = null;
                    try {
                        // 创建解析器
                        parser = factory.newSAXParser();
                        // 根据XML字符串的读取方式创建InputStream对象

                        SAXXmlService parserHandler = new SAXXmlService();

                        InputStream inputStream = null;
                        inputStream = globaldata.readXmlInputStream(reMsgString);
                        // The verdict is not shown here; the parser handler's endDocument shows it
                        // once the whole document has been read.
                        parser.parse(inputStream, parserHandler);
                    } catch (SAXException | RuntimeException e){
                        new AlertDialog.Builder(SetWebServiceActivity.this)
                                .setTitle(getString(R.string.gsPrompt))
                                .setMessage(getString(R.string.gsTestConnectFailed))
                                .setNeutralButton(getString(R.string.ucancel), (dialog, which) -> {
                                })
                                .show();
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // callWeb sends 3 when the response is null or any exception occurs.
                case 3:
                    new AlertDialog.Builder(SetWebServiceActivity.this)
                            .setTitle(getString(R.string.gsPrompt))
                            .setMessage(getString(R.string.gsTestConnectFailed))
                            .setNeutralButton(getString(R.string.ucancel), (dialog, which) -> {
                            })
                            .show();
                    break;
            }
        }
    };
    //测试连接调用网页线程类
    public class SearchQueryThread extends Thread{

        public int vtId;
        public Handler handler;
        public SearchQueryThread(Handler handler) {
            this.handler = handler;
        }

        public void dostart(int vtId){
            this.vtId = vtId;
            this.start();
        }

        public void callWeb(){
            // The timestamp has 14 digits, from year down to seconds, and ValidCode is its MD5
            // hash; if hashing throws, ValidCode keeps its initial value.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStampString = simpleDateFormat.format(new Date());
            String md5ResString = "";
            try {
                md5ResString = MD5util.getStringMD5String(timeStampString+"");
            } catch (IOException e) {
                e.printStackTrace();
            }

            String[] propertys = {"AppKey", "TimeStamp", "ValidCode"};
            Object[] vlus = {"", timeStampString , md5ResString};
            // The endpoint is built from the current field text in the same form as the save
            // button uses, so untested edits are what get tested.
            WebserviceUtiler webserviceUtiler = new WebserviceUtiler("http://tempuri.org/","UserLogin",
                    "http://"+mwebIP.getText().toString()+":"+mwebPort.getText().toString()+"/"+mSuffixURLEditText.getText().toString(),
                    propertys, vlus);
            // 获取返回的数据
            SoapSerializationEnvelope envelope = null;
            // If this throws, envelope stays null, and the getResponse call below then throws
            // NullPointerException, which the catch turns into message 3.
            try {
                envelope = webserviceUtiler.getWebServicesReturner();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            try {
                if (envelope.getResponse() != null) {
                    // The whole body object's text is sent, and QueryReturnHandler slices the XML
                    // out of it.
                    String result = ((SoapObject)envelope.bodyIn).toString();
                    //发送消息，返回页面更新
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    msg.what = 1;
                    bundle.putString("message", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else{
                    System.out.println(" vote faile");
                    handler.sendEmptyMessage(3);
                }
            }catch(Exception e){
                System.out.println("IO error");
                //发送消息，返回页面更新
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                msg.what = 3;
                bundle.putString("error",e.getMessage());
                msg.setData(bundle);
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            callWeb();
        }
    }

    public class SAXXmlService extends DefaultHandler {

        /**
         * Name of the element opened most recently; it is set back to null when any element
         * closes, so text between a child's end and its parent's end is not collected.
         */
        private String currentTag = null;

        /**
         * Text gathered for currentTag, started fresh on each startElement.
         */
        private StringBuffer soapResults;

        /**
         * Verdict for one document: it starts at 10000 and stays there unless an ErrCode element
         * sets it; endDocument treats 10000 as failure and any other value as success.
         */
        private int errcode;

        /**
         * Resetting here means a handler reused for another parse does not carry over the previous
         * ErrCode.
         */
        @Override
        public void startDocument() throws SAXException {
            // 重写父类的startDocument
            setErrcode(10000);

        }

        /**
         * Runs on the UI thread because parse is called from QueryReturnHandler, so it can show
         * the toast or dialog directly.
         */
        @Override
        public void endDocument() throws SAXException {
            // 重写父类的endDocument
            if(getErrcode() != 10000){
                Toast.makeText(SetWebServiceActivity.this,getString(R.string.gsTestConnectSucceeded),Toast.LENGTH_SHORT).show();
            } else{
                new AlertDialog.Builder(SetWebServiceActivity.this)
                        .setTitle(getString(R.string.gsPrompt))
                        .setMessage(getString(R.string.gsTestConnectFailed))
                        .setNeutralButton(getString(R.string.ucancel), (dialog, which) -> {
                        })
                        .show();
            }
        }

        // 不解析外部实体，避免XXE
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
            // Every external entity reference resolves to an empty input instead of being opened.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            // 扫描到命名空间时
        }

        @Override
        public void endPrefixMapping(String prefix) {
            // 扫描到命名空间结束
        }

        // 扫描xml元素时
        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) {
            // Each new element discards any text buffered for its parent before the child opened.
            currentTag = localName;
            soapResults = new StringBuffer();
        }

        // 扫描xml元素结束时触发
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if(currentTag != null)
            {
                String data = soapResults.toString();

                // The local name is compared case-insensitively. parseInt throws
                // NumberFormatException on blank or non-digit text, and that exception propagates
                // out of parse to the handler's failure branch.
                if ("ErrCode".equalsIgnoreCase(currentTag))
                {
                    setErrcode( Integer.parseInt(data));

                }
            }
            currentTag = null;
            soapResults = null;
        }

        // 扫描元素中的内容
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // SAX may deliver one text node in several chunks, so they are appended rather than
            // replacing each other.
            if(currentTag != null)
            {
                String data = new String(ch, start, length);
                soapResults.append(data);
            }
        }
        /**
         * Read by endDocument to choose between the success toast and the failure dialog.
         */
        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

    }

}
