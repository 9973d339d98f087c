/*
 * Runs a login screen that first asks for privacy-policy consent stored in the "aSECUSYS_UserData"
 * preferences, then loads the server address, real-time settings, user name and, optionally, the
 * saved password into globaldata. A login click checks the input and starts LoginQueryThread,
 * which calls the web service off the UI thread and posts to loginHandler. A what=1 message
 * carries the response text and a what=3 message reports a failure. The handler cuts the XML out
 * of that text and feeds it to SAXXmlService, whose endDocument uses the ErrCode element to decide
 * success, save credentials and open MainTabsActivity. Several methods read and write the same
 * preference keys, so key names must match everywhere.
 */
package com.zallelio.asphinx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.globaldata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends Activity {

	private Button mLogin;
	private Button mSetWebServerButton;
	private EditText mUserName;
	private EditText mPassword;
    private ProgressBar mloginProgressBar;
    private CheckBox mSavePasswordCheckBox;
	private CheckBox mPolicyCheckBox;
	private Button mgoAgreePrivacyButton;
	private TextView mgoAgreePrivacyTextView;
	/**
	 * Set by any change of the save-password box; endDocument writes the password only while this
	 * is true and then clears it, so the stored password is rewritten only after the box was
	 * toggled since the last successful login.
	 */
	private Boolean mCheckBoxChangeFlagBoolean = false;
	/**
	 * True while a login request is in flight; it blocks further clicks and is cleared only in
	 * loginHandler.
	 */
	private Boolean isLoadFlagBoolean = false;
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
     * the hint.
     */
    private long mExitTime;

	/**
	 * Called from initload when there is no connection; the positive button opens the system
	 * wireless settings through the given context.
	 */
	public void setNetworkMethod(final Context context){
		//提示对话框
		AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle(getString(R.string.gsnetSeting))
				.setMessage(getString(R.string.gsnetSetingError))
				.setPositiveButton(getString(R.string.title_globalSetup_dataString), (dialog, which) -> {
					Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(intent);
				}).setNegativeButton(getString(R.string.gsCancel), (dialog, which) -> {
					dialog.dismiss();
				});
		builder.show();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window flags are set before setContentView so the fullscreen layout applies from the
		// first draw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		globaldata.setTranslucentStatus(getWindow());
		setContentView(R.layout.activity_login);
		mgoAgreePrivacyTextView = (TextView) findViewById(R.id.et_goAgreePrivacy);
		SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
		spanableInfo.append(getString(R.string.user_content));
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);// 字体颜色
		String language = getResources().getConfiguration().locale.getLanguage();

		// The language code decides which character ranges of R.string.user_content become links,
		// because each translation puts the link words at different positions.
		if(language.endsWith("zh")) {
			// Offsets index characters of the resource text, so editing that string means moving
			// these numbers; the two links differ only in the value written to
			// globaldata.gPrivacyPolicyFlagBoolean before the same activity starts.
			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = false;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = true;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
			// The non-Chinese text must be at least 67 characters long, or setSpan throws for the
			// range ending at 67.
			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = false;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 27, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = true;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 53, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		mgoAgreePrivacyTextView.setText(spanableInfo);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		mgoAgreePrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// findViewById must run after setContentView and before setListener and initload, since
		// both use the fields it fills.
		findViewById();
	    setListener();

        SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
				"aSECUSYS_UserData", Context.MODE_PRIVATE);
        // The default is false, so on first run initload is deferred until the policy dialog's
        // agree button calls it.
        boolean PrivacyPolicyFlagBoolean = sharedPreferencesSharedPreferences.getBoolean("PrivacyPolicyFlag", false);
        if(!PrivacyPolicyFlagBoolean){
        	PrivacyPolicyDialog();
        }else{  
        	initload();
        }
	}

	@SuppressLint("CommitPrefEdits")
    public void initload() {
    	// The policy box is cleared on every load, so the user must tick it again before each
    	// login.
    	mPolicyCheckBox.setChecked(false);
        SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
		"aSECUSYS_UserData", Context.MODE_PRIVATE);
        // An empty WebServerURL means no server is configured: only the default name is filled, a
        // hint is shown, and globaldata keeps its current settings.
        if(sharedPreferencesSharedPreferences.getString("WebServerURL", "").equals("")){
        	mUserName.setText("Administrator");
    		Toast.makeText(LoginActivity.this, getString(R.string.gsSetIP),
    				Toast.LENGTH_SHORT).show();
        } else{
        	// The default suffix is written once when it is missing, so later loads find it
        	// stored.
        	if(sharedPreferencesSharedPreferences.getString("WebServerSuffix", "").equals("")){
        		SharedPreferences.Editor shareEditor;
				shareEditor = sharedPreferencesSharedPreferences.edit();
				shareEditor.putString("WebServerSuffix","WebService/AccessWS.asmx" );
				shareEditor.commit();
        	}
        	// A stored base A gives A + "/" + "WebService/AccessWS.asmx" when the default suffix
        	// is used.
        	globaldata.webServerURLString = sharedPreferencesSharedPreferences.getString("WebServerURL", "") + "/" + sharedPreferencesSharedPreferences.getString("WebServerSuffix", "");
        	// Stored indexes map to values; unknown indexes leave the current value unchanged
        	int eventNumIndex = sharedPreferencesSharedPreferences.getInt("gsRTimeEventNum", 1);
        	// With no stored value the index is 1, giving 20.
        	switch(eventNumIndex){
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
        	int eventTimesIndex = sharedPreferencesSharedPreferences.getInt("gsRTimeEventTimes", 0);
        	// The default index 0 gives 0; index 3 gives 30.
        	switch(eventTimesIndex){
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
        	int controlTimesIndex = sharedPreferencesSharedPreferences.getInt("gsRTimeControlTimes", 0);
        	// Uses the same index table as gsRTimeEventTimes.
        	switch(controlTimesIndex){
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
        	globaldata.gUserNameString = sharedPreferencesSharedPreferences.getString("UserName", "");
        	if(!globaldata.gUserNameString.equals("")){
        		mUserName.setText(globaldata.gUserNameString);
        	}else{
        		mUserName.setText("Administrator");
        	}
        	// If the box was unchecked, setChecked(true) fires the listener from setListener,
        	// which sets mCheckBoxChangeFlagBoolean, so the next successful login rewrites the
        	// stored password.
        	if(sharedPreferencesSharedPreferences.getBoolean("SavePasswordFlag", false)){
        		globaldata.gPasswardString = sharedPreferencesSharedPreferences.getString("Password", "");
        		mPassword.setText(globaldata.gPasswardString);
				mSavePasswordCheckBox.setChecked(true);
        	}
        }
        // The network check runs whether or not a server is configured.
        if(!globaldata.isConn(getApplicationContext())){
			setNetworkMethod(LoginActivity.this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This menu item ends the activity and then the whole process.
		if (id == R.id.action_settings) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    //取得相关组件的实例
	private void findViewById() {
		mLogin = (Button) findViewById(R.id.bt_login);
		mSetWebServerButton = (Button) findViewById(R.id.bt_setWebServer);
		mUserName = (EditText) findViewById(R.id.et_Username);
		mPassword = (EditText) findViewById(R.id.et_Passward);
        mloginProgressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
        mSavePasswordCheckBox = (CheckBox) findViewById(R.id.SavePasswordcheckBox);
		mPolicyCheckBox = (CheckBox) findViewById(R.id.AgreePrivacyCheckBox);
	}
    //处理登录按钮的单击事件
	private void setListener() {
		// The checks run in order (network, name, password, busy flag, policy box), and the first
		// failing one shows its toast and stops. Whitespace-only input is rejected here, but
		// callWeb sends the password text untrimmed.
		mLogin.setOnClickListener(v -> {
			if (!globaldata.isConn(getApplicationContext())) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.gsDetectedNetFailed), Toast.LENGTH_LONG)
						.show();
			}else{
				if (mUserName.getText().toString().trim().equals("")) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.gsUsernameEmpty), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (mPassword.getText().toString().trim().equals("")) {
					Toast.makeText(LoginActivity.this, getString(R.string.gsPasswordEmpty),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (isLoadFlagBoolean) {
					Toast.makeText(LoginActivity.this, getString(R.string.gsOperationFast),
							Toast.LENGTH_LONG).show();
					return;
				}
			if(!mPolicyCheckBox.isChecked()){
				Toast.makeText(LoginActivity.this, getString(R.string.gsCheckPolicyStr),
						Toast.LENGTH_LONG).show();
				return;
				}
			    // The busy flag is set before the thread starts, so a quick second click hits the
			    // check above.
			    isLoadFlagBoolean = true;
				mloginProgressBar.setVisibility(View.VISIBLE);
				// Each login makes a new thread, because a Thread can be started only once.
				new LoginQueryThread(loginHandler).dostart(1);
			}
		});
		mSetWebServerButton.setOnClickListener(v -> {
			Intent intent = new Intent(LoginActivity.this,
					SetWebServiceActivity.class);
			startActivity(intent);
		});
		 // The flag is committed as soon as the box changes, whatever the outcome of any login.
		 mSavePasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			 mCheckBoxChangeFlagBoolean = true;
			 if(mSavePasswordCheckBox.isChecked()){
					SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
							"aSECUSYS_UserData", Context.MODE_PRIVATE);
					SharedPreferences.Editor shareEditor;
					shareEditor = sharedPreferencesSharedPreferences.edit();
					shareEditor.putBoolean("SavePasswordFlag", true);
					shareEditor.commit(); 
			 }else{
					SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
							"aSECUSYS_UserData", Context.MODE_PRIVATE);
					SharedPreferences.Editor shareEditor;
					shareEditor = sharedPreferencesSharedPreferences.edit();
					shareEditor.putBoolean("SavePasswordFlag", false);
					shareEditor.commit(); 
			 }
		 });
	}

    /**
     * The handler is built during activity construction on the main thread, so handleMessage runs
     * there and may touch views.
     */
    @SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hiding the progress bar and clearing the flag before the switch ends the busy state
			// for every message kind.
			mloginProgressBar.setVisibility(View.INVISIBLE);
			isLoadFlagBoolean = false;
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("message");
				// Keeps the text between the first '=' and the last ';'. For example "R{A=<r/>; }"
				// becomes "<r/>".
				result = result.substring(result.indexOf("=") + 1,result.lastIndexOf(";"));
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					// parse calls the handler synchronously on this thread, so endDocument's
					// navigation and toasts run on the UI thread.
					SAXXmlService service = new SAXXmlService();
					InputStream inputStream = globaldata.readXmlInputStream(result);
					parser.parse(inputStream, service);
				} catch (IOException | SAXException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, getString(R.string.gsLoginFailed), Toast.LENGTH_LONG).show();
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(LoginActivity.this, getString(R.string.gsLoginFailed), Toast.LENGTH_LONG).show();
				}
				break;
			// The neutral button only closes this connection-failure dialog.
			case 3:
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle(getString(R.string.gsPrompt))
						.setMessage(getString(R.string.gsConnectFailed))
						.setNeutralButton(getString(R.string.ucancel),
								(dialog, which) -> {
								}).show();
				break;
			}
		}
	};
         //请求登录，并解析返回的值，来决定是否登录
	public class LoginQueryThread extends Thread {

		public Handler handler;
		public int vtId;

		public LoginQueryThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Stores the type and starts the thread; run then calls callWeb.
		 */
		public void dostart(int inputSearchType) {
			this.vtId = inputSearchType;
			start();
		}

		public void callWeb() {
			// The same local timestamp is sent as TimeStamp and put before the password before
			// hashing, so ValidCode depends on both.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = format.format(new Date());
			String passwordString;
			try {
				passwordString = MD5util.getStringMD5String(dateString + mPassword.getText().toString());
			} catch (IOException e1) {
				e1.printStackTrace();
				// If hashing fails, an empty ValidCode is sent.
				passwordString = "";
			}
			String nameSpace = "http://tempuri.org/";
			String methodNameString = "UserLogin";
			String urlString = globaldata.webServerURLString;
			// Names pair with values by index; AppKey carries the user name.
			String[] paramsNameStrings = { "AppKey", "TimeStamp", "ValidCode" };
			Object[] paramsObjects = { mUserName.getText().toString(),
					dateString, passwordString
            };
			WebserviceUtiler webserviceUtiler = new WebserviceUtiler(nameSpace,
					methodNameString, urlString, paramsNameStrings,
					paramsObjects);
			SoapSerializationEnvelope envelope = null;
			try {
				envelope = webserviceUtiler.getWebServicesReturner();
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (XmlPullParserException e2) {
				e2.printStackTrace();
			}
			// If the call threw, envelope is still null and the dereference goes to the catch
			// below, which reports what=3.
			try {
				if (envelope.getResponse() != null) {
					// 获取服务器响应返回的SoapObject
					SoapObject sobj = (SoapObject) envelope.bodyIn;

					// The whole body object is turned into text; loginHandler cuts the XML out of
					// it.
					String result = sobj.toString();
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					msg.what = 1;
					b.putString("message", result);
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					System.out.println(" vote faile");
					// A null response sends an empty what=3 message.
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
			}
		}

		@Override
		public void run() {
			super.run();
			callWeb();
		}
	}
        //解析xml文件，
	public class SAXXmlService extends DefaultHandler {

		private String currentTag = null;
		private StringBuffer soapResults;
		/**
		 * Starts at -1, so a response without ErrCode counts as a failure.
		 */
		private int errcode = -1;

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void endDocument() throws SAXException {
			// Only ErrCode 0 means success; any other value shows login failed.
			if (errcode == 0) {
				globaldata.gUserNameString = mUserName.getText().toString();
				globaldata.gPasswardString = mPassword.getText().toString();
				SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
						"aSECUSYS_UserData", Context.MODE_PRIVATE);
				SharedPreferences.Editor shareEditor;
				shareEditor = sharedPreferencesSharedPreferences.edit();
				// The user name is always saved on success; the password only under the condition
				// below.
				shareEditor.putString("UserName", globaldata.gUserNameString);
				if (mCheckBoxChangeFlagBoolean) {
					mCheckBoxChangeFlagBoolean = false;   //设置标志位则在修改时不让其进入此步骤
					if (sharedPreferencesSharedPreferences.getBoolean("SavePasswordFlag", false)) {
						shareEditor.putString("Password",globaldata.gPasswardString);
					}
				}
				shareEditor.commit();
				// Finishing the login screen keeps back from returning to it.
				startActivity(new Intent(LoginActivity.this, MainTabsActivity.class));
				LoginActivity.this.finish();
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.gsLoginFailed),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			// Each start tag resets the buffer, so text is collected for the innermost open
			// element.
			this.currentTag = localName;
			soapResults = new StringBuffer();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// After an inner element ends, currentTag is null, so for <A><ErrCode>0</ErrCode></A>
			// only ErrCode's end reads "0" and A's end is skipped.
			if (currentTag != null) {
				String value = soapResults.toString();
				if ("ErrCode".equalsIgnoreCase(this.currentTag)) {
					// A value such as " 0" or "" makes parseInt throw, which leaves parse and
					// reaches loginHandler's catch.
					errcode = Integer.parseInt(value);
				}
			}
			soapResults = null;
			this.currentTag = null;
		}

		@Override
		public void endPrefixMapping(String prefix) {

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// The parser may deliver one text node in several chunks, hence appending.
			if (currentTag != null) {
				String theString = new String(ch, start, length);
				soapResults.append(theString);
			}
		}

	}

	public void shownotification(){
	}
		             //监听点击回退键，如果短时间内再次点击，则退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms finishes; for example, presses at t and t+1500 exit,
		// while t and t+2500 show the hint twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(LoginActivity.this, getString(R.string.gsPressAgainExit),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

          //显示隐私政策
    private void PrivacyPolicyDialog() {
		// A custom TextView title allows centring, padding and colour.
		TextView title = new TextView(this);
		title.setText(getString(R.string.gsPrivacyPolicyStr));
		title.setPadding(0, 30, 0, 0);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
		builder.setCustomTitle(title);
		String language = getResources().getConfiguration().locale.getLanguage();
		SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
		spanableInfo.append(getString(R.string.user_startcontent));

		// Same rule as in onCreate, but the offsets index R.string.user_startcontent.
		if(language.endsWith("zh")) {
			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = false;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 43, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = true;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 50, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else{
			// The non-Chinese start text must be at least 142 characters long for these ranges.
			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = false;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 102, 119, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					globaldata.gPrivacyPolicyFlagBoolean = true;
					startActivity(new Intent(LoginActivity.this, UserPrivacyPolicy.class));
				}
			}, 128, 142, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		builder.setMessage(spanableInfo);
		builder.setPositiveButton(getString(R.string.gsAgreementStr), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sharedPreferencesSharedPreferences = getSharedPreferences(
						"aSECUSYS_UserData", Context.MODE_PRIVATE);
				SharedPreferences.Editor shareEditor;
				shareEditor = sharedPreferencesSharedPreferences.edit();
				shareEditor.putBoolean("PrivacyPolicyFlag", true);
				// The consent flag is queued with apply before initload runs, so the next start
				// skips this dialog.
				shareEditor.apply();
				dialog.dismiss();
				initload();
			}
		});

		// Disagreeing ends the activity and the process.
		builder.setNeutralButton(getString(R.string.gsDisAgreementStr), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		AlertDialog dialog = builder.create();
		// With both cancel paths off, only the two buttons can close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 要在显示对话框后设置,否则收不到效果
		((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_bg_waring);//设置自定义样式文件

		//设置MessageBox的大小  要在show（）之后
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float nDesity = dm.density;
		int nDPI = dm.densityDpi;
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Width is the screen width minus 64 dp and height is 300 dp; at density 3 on a 1080 px
		// screen this gives 888 by 900 px.
		params.width = width - (int) (64 * nDesity);
		params.height = (int) (300 * nDesity);
		dialog.getWindow().setAttributes(params);
	 }

	//读取assets资源文件夹里面的文件
	public String initAssets(String strFileName){
		String ret = "";
			try {
				InputStream is = getAssets().open(strFileName);
				ret = getString(is);
				is.close();
			} catch(IOException e) {
				e.printStackTrace();
				ret = null;
			}  
			return ret;
		}

	/**
	 * Reads all lines as UTF-8 and ends each one with "\n", so "a\r\nb" becomes "a\nb\n". It does
	 * not close the stream, which initAssets does.
	 */
	public static String getString(InputStream in) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(in, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
