/*
 * Shows a per-area, per-group head count table fetched from a SOAP web service, and the table can
 * be refreshed by pulling the list down. SearchQueryThread signs each request with an MD5 of a
 * timestamp plus the stored password. It calls GetAreaGroupPersonNum off the main thread and posts
 * code 1 with the response text, or code 3 on failure, to QueryReturnHandler. The handler runs on
 * the main thread, cuts the XML out of that text, parses it with SAXXmlService into
 * PersonnelStatisticsdata records and rebuilds listItem with a localized header row.
 * isLoadFlagBoolean is set when a query starts and cleared on each reply, so onRefresh and
 * onResume never start a second query while one is pending.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.PersonnelStatisticsdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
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
 * 人员区域/工种统计
 * 
 */
public class PersonnelStatisticsActivity extends Activity implements PullDownListView.OnRefreshListioner{
	private PullDownListView mPullDownView;
	private ListView mStatisticsListView;
	private SimpleAdapter listItemAdapter;
	/**
	 * Backing rows for listItemAdapter; each map holds the keys columns0 to columns2, and after
	 * each rebuild row 0 is the header row.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Replaced by the parsed records of each successful reply; it is static, so its contents
	 * outlive this activity instance.
	 */
	public static ArrayList<PersonnelStatisticsdata> objsStatistics;
	private ProgressBar mSearchProgressBar;
	private Handler mHandler=new Handler();
	/**
	 * True while a SearchQueryThread reply is pending; QueryReturnHandler clears it on every
	 * reply, success or failure.
	 */
	private Boolean isLoadFlagBoolean=false;
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if(keyCode==KeyEvent.KEYCODE_BACK)  
		{  
			// mExitTime starts at 0, so the first Back press always shows the hint; a second press
			// within 2000 ms finishes the activity and kills the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(PersonnelStatisticsActivity.this, this.getString(R.string.gsPressAgainExit), Toast.LENGTH_SHORT).show();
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
	private long mExitTime;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_statistics);
        findViewById();
        setListener();
        // init starts the network query before listItem and the adapter are created below; this
        // works because the reply is handled on the main looper, which cannot run it until
        // onCreate returns.
        init();
        // Replaces the plain list found in findViewById with the pull-down widget's inner list,
        // which is the one that receives the adapter.
        mPullDownView=(PullDownListView)this.findViewById(R.id.sreach_control_list);
        mPullDownView.setRefreshListioner(this);
        mStatisticsListView =mPullDownView.mListView;
        // No paging: load-more stays off, and QueryReturnHandler turns it off again after each
        // reply.
        mPullDownView.setMore(false);
        //生成动态数组，加入数据  
        listItem = new ArrayList<HashMap<String, Object>>();  
        //生成适配器的Item和动态数组对应的元素  
        listItemAdapter = new SimpleAdapter(this,listItem,//数据来源   
                R.layout.list_items_columns,//ListItem的XML实现  
                new String[] {"columns0", "columns1", "columns2"},   
                new int[] {R.id.columns0,R.id.columns1,R.id.columns2}  
        );  
        //添加并且显示
        mStatisticsListView.setAdapter(listItemAdapter); 
    }

	/*下拉刷新*/
	@Override
	public void onRefresh() {
		// Waits 1500 ms, then starts a query only if none is pending; otherwise the running
		// query's reply closes the refresh animation.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isLoadFlagBoolean){
		            isLoadFlagBoolean = true;
		            //执行线程
			        SearchQueryThread mSearchQueryThread = new SearchQueryThread(
			        		QueryReturnHandler);
			        mSearchQueryThread.dostart(1);
				}
			}
    	}, 1500);

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		return super.onContextItemSelected(item);
	}
    /**
     * 初始化控件
     */
	private void findViewById() {  
        mSearchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        mStatisticsListView = (ListView) findViewById(R.id.list);
    }
    /**
     * 初始化函数
     */
    private void init()
    {
        // Resets the shared static list before the first query of this screen.
        objsStatistics = new ArrayList<PersonnelStatisticsdata>();
        mSearchProgressBar.setVisibility(View.VISIBLE);
        //执行线程
        SearchQueryThread mSearchQueryThread = new SearchQueryThread(
 		        QueryReturnHandler);
        mSearchQueryThread.dostart(1);
        // The flag is set after dostart, but still before any reply can be handled on this thread,
        // so the onResume that follows onCreate does not start a second query.
        isLoadFlagBoolean=true;
    }
    /**
     * 为组件添加监听事件
     */
    private void setListener(){
    }
    /*加载更多*/
    @Override
	public void onLoadMore() {
		// Nothing is loaded here; after 1500 ms only the load-more animation is closed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 加载更多后关闭加载动画
				mPullDownView.onLoadMoreComplete();
			}
        }, 1500);    
	}
	
    @Override
	public void onResume() {
        // Runs on every return to the screen but queries only when nothing is pending; right after
        // onCreate, init has already set the flag.
        if(!isLoadFlagBoolean){
        	isLoadFlagBoolean = true;
            //执行线程
	        SearchQueryThread mSearchQueryThread = new SearchQueryThread(
	        		QueryReturnHandler);
	        mSearchQueryThread.dostart(1);
	        mSearchProgressBar.setVisibility(View.VISIBLE);
        }
		super.onResume();
	}
    Handler QueryReturnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, whatever its code, hides both progress indicators and clears the
			// pending flag so a later refresh or resume can query again.
			mSearchProgressBar.setVisibility(View.INVISIBLE);
			mPullDownView.onRefreshComplete();
			mPullDownView.setMore(false);
			isLoadFlagBoolean=false;
			Bundle b; 
			String mstrPrintString=null;
			switch (msg.what) {
			case 1:
				b = msg.getData();
				mstrPrintString=b.getString("message");
				// Keeps the text between the first '=' and the last ';' of the SOAP body's string
				// form; for example "R{Result=<a/>; }" yields "<a/>".
				mstrPrintString=mstrPrintString.substring(mstrPrintString.indexOf("=")+1,mstrPrintString.lastIndexOf(";"));
				try {
					
					objsStatistics=SAXXmlService.GetAreaGroupPersonNum(mstrPrintString);
					// The rows are cleared only after parsing succeeds, so a parse failure leaves
					// the previous table on screen.
					listItem.clear();
					String lang=Locale.getDefault().getLanguage();
					String country=Locale.getDefault().getCountry().toLowerCase();
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					// Chinese with country TW gets traditional headers, other Chinese gets
					// simplified ones, and any other language gets English; the same test picks
					// each record's area name below.
					if(lang.equals("zh")){
						if (!"tw".equals(country)) { 
							map.put("columns0", "区域");
							map.put("columns1", "组/工种");
							map.put("columns2", "人数");
				        } else { 
				        	map.put("columns0", "區域");
							map.put("columns1", "組/工種");
							map.put("columns2", "人數");
				        }	
					}else{
						map.put("columns0", "Area");
						map.put("columns1", "Group");
						map.put("columns2", "Number");
					}
					listItem.add(map);
					for(PersonnelStatisticsdata cv:objsStatistics){
						map = new HashMap<String, Object>();
						if(lang.equals("zh")){
							if (!"tw".equals(country)) { 
								map.put("columns0", cv.getAreaCHSNameString());
					        } else { 
					        	map.put("columns0", cv.getAreaCHTNameString());
					        }	
						}else{
							map.put("columns0", cv.getAreaENGNameString());
						}
						map.put("columns1", cv.getGroupNameString());
						map.put("columns2", cv.getPersonNumString());
						listItem.add(map);
					}
					listItemAdapter.notifyDataSetChanged();
				}catch (IOException | SAXException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// Connection failure: the dialog's only button opens LoginActivity and closes this
				// screen.
				new AlertDialog.Builder(PersonnelStatisticsActivity.this).setTitle(getString(R.string.gsPrompt))
				.setMessage(getString(R.string.gsConnectFailed))
				.setNeutralButton(getString(R.string.ucancel),new DialogInterface.OnClickListener() {  
		              @Override  
		              public void onClick(DialogInterface dialog, int which) {  
		                 startActivity(new Intent(PersonnelStatisticsActivity.this,LoginActivity.class)); 
		                 PersonnelStatisticsActivity.this.finish();
		                 dialog.dismiss();  
		              }  
		             }).show();  
				break;
			}
		}
    };
    /**
     * One-shot worker: dostart stores vtId and calls start, and a Thread can be started only once,
     * so a new instance is built for each query.
     */
    public class SearchQueryThread extends Thread{
		public Handler handler;
		public int vtId;
		public SearchQueryThread(Handler handler){
			this.handler=handler;
		}
		public void dostart(int i){
			vtId=i;
			this.start();//开启线程
		}
		public void callWeb(){
			String timestampString="";  
			String authenString=null;		
			SoapSerializationEnvelope envelope = null;
	        // The same timestamp string is sent as TimeStamp and hashed with the password into
	        // ValidCode, so both must come from this single format call.
	        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
	        timestampString=sdf.format(new Date());
	        try {
				authenString=MD5util.getStringMD5String(timestampString+globaldata.gPasswardString);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] columnString={"AppKey","TimeStamp","AreaID","GroupID","ValidCode"};
			// AreaID and GroupID are sent as "-1" on every request.
			Object[] columnValue={globaldata.gUserNameString,timestampString,"-1","-1",authenString};
			WebserviceUtiler mWebserviceUtiler =new WebserviceUtiler("http://tempuri.org/","GetAreaGroupPersonNum",globaldata.webServerURLString,columnString,columnValue);
			try {
				envelope=mWebserviceUtiler.getWebServicesReturner();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			try {
				// A null response posts code 3; any exception raised in this block also posts code
				// 3, with the exception message stored under "error".
				if(envelope.getResponse() !=null){
					String result = ((SoapObject) envelope.bodyIn).toString();
					Message message= handler.obtainMessage(); 
					Bundle b = new Bundle();// 存放数据 
	    			message.what=1; 
	    			b.putString("message", result);
	    			message.setData(b);
	    			handler.sendMessage(message);
				}else{ 
					System.out.println(" vote faile"); 
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				System.out.println("IO error"); 
				Message message= handler.obtainMessage(); 
				Bundle b = new Bundle();// 存放数据 
				message.what=3; 
    			b.putString("error", e.getMessage());
    			message.setData(b);
    			handler.sendMessage(message);
				e.printStackTrace();
			}
		}
		public void run(){
			super.run();
        	callWeb();
        }
	}
    /**
     * SAX handler that turns each Item element into one PersonnelStatisticsdata. The result list
     * is static: startDocument recreates it on every parse and GetAreaGroupPersonNum returns it,
     * so it always holds the most recent parse.
     */
    public static class SAXXmlService extends DefaultHandler{
    	private static ArrayList<PersonnelStatisticsdata> personnelStatisticsdatasArr;
    	private PersonnelStatisticsdata personnelStatisticsdata = null;//代表XML中的一条记录
    	private String currentTag = null;//标记
    	private StringBuffer soapResults;
    	public int errcode;
    	public static ArrayList<PersonnelStatisticsdata> GetAreaGroupPersonNum(String responseXmlString) throws Exception{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// 禁止解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性
			}
			SAXParser saxParser = factory.newSAXParser(); 
			SAXXmlService handler = new SAXXmlService();
			saxParser.parse(globaldata.readXmlInputStream(responseXmlString), handler);//解析输入流
			return personnelStatisticsdatasArr;
    	}
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			personnelStatisticsdatasArr = new ArrayList<PersonnelStatisticsdata>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// An Item tag opens a new record; every element, container or leaf, becomes currentTag
			// and restarts the text buffer.
			if(localName.equals("Item")){
				personnelStatisticsdata = new PersonnelStatisticsdata();
			}
			currentTag = localName;//给currentTag赋值，此值为子节点名称
			soapResults=new StringBuffer();
			
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// currentTag is still set only when this closing tag directly follows its own opening
			// tag, so leaf values are stored and a container's closing tag stores nothing. Tag
			// names match case-insensitively; ErrCode is parsed as an int, and the other listed
			// tags fill the current record.
			if(currentTag != null){
				String text = soapResults.toString();
				if("ErrCode".equalsIgnoreCase(currentTag)){
					errcode=Integer.parseInt(text);
				}else if ("AreaID".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setAreaIDString(text);
				}else if ("AreaENGName".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setAreaENGNameString(text);
				}else if ("AreaCHSName".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setAreaCHSNameString(text);
				}else if ("AreaCHTName".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setAreaCHTNameString(text);
				}else if ("GroupID".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setGroupIDString(text);
				}else if ("GroupName".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setGroupNameString(text);
				}else if ("PersonNum".equalsIgnoreCase(currentTag)){
					personnelStatisticsdata.setPersonNumString(text);
				}
			}
			currentTag=null;
			soapResults=null;
			// The record is appended only at its closing Item tag, then cleared until the next
			// Item opens.
			if(localName.equals("Item")){
			personnelStatisticsdatasArr.add(personnelStatisticsdata);//将一条记录添加到数据集中
			personnelStatisticsdata = null;//再将记录置为空
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);//收集当前节点的文本内容
			// Text is gathered only while the latest opened tag is still open; SAX may deliver one
			// text node in several calls, hence the appending.
			if(currentTag != null){
				String text = new String(ch, start, length);
				soapResults.append(text);
			}
		}
		@Override
		public void endDocument() throws SAXException {
		}
    }
}
