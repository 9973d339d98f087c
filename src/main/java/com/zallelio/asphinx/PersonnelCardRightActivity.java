/*
 * Shows a list of access security groups and lets the user grant or revoke each group for the
 * currently selected person through SOAP web-service calls. On start, `init` asks for every group;
 * the reply fills the shared `objsAllRights` list and the on-screen rows. If the person ID is not
 * "-1", a second request fetches that person's groups, and the matching rows are switched on. Each
 * request runs on a new `SearchQueryThread`, which posts the raw reply to `QueryReturnHandler` on
 * the main thread. There, `SAXXmlService` parses the XML, and the static flag
 * `mIsGetAllCardRightBoolean` decides which element layout it expects. In edit mode, toggled by
 * the modify button, tapping a row sends an add or revoke request, and a successful reply flips
 * that row.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.SecurityGroupListdata;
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

public class PersonnelCardRightActivity extends Activity {

	private Button mCancelButton,mModifyButton;
	private ListView mScurityGroupListView;
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	private ProgressBar mSearchProgressBar;
	
	/**
	 * Holds the most recent parse of a reply that is not the full group list: either the person's
	 * groups or the result of an add/revoke operation.
	 */
	private ArrayList<SecurityGroupListdata> objsSecurityGroups=new ArrayList<SecurityGroupListdata>();
	/**
	 * Static, so it outlives this activity and is shared by every instance; index i here always
	 * describes the same group as row i of `listItem`.
	 */
	private static ArrayList<SecurityGroupListdata> objsAllRights=new ArrayList<SecurityGroupListdata>();
	
	// 消息处理
	private Handler mHandler = new Handler();
	/**
	 * `isLoadFlagBoolean` is true while a request is in flight and blocks row taps; the handler
	 * clears it on every message. `mOperationCardRightBoolean` marks the pending reply as an
	 * add/revoke result rather than a list.
	 */
	private Boolean isLoadFlagBoolean = false,EditSecurityRight=false,mOperationCardRightBoolean=false;
	/**
	 * Row index of the pending add/revoke, used on reply to update both `objsAllRights` and
	 * `listItem` at the same position.
	 */
	private int mSelectWhichLine=0;
	
	/**
	 * Also read by `SAXXmlService` during parsing: true makes it collect `Group` elements, false
	 * makes it collect `Item` elements. It is set true in `init` and false once the full list has
	 * been shown.
	 */
	public static Boolean mIsGetAllCardRightBoolean;  //True:取所有的授权组，False：取指定人员持卡授权组
	/**
	 * Sent as SecurityGroupID by `EditPersonnelCardRight`; it is assigned on the UI thread before
	 * the thread starts, so the worker sees it.
	 */
	private String mselectSecurityGroupIDString;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be looked up before `setListener` and `init` use them. `init` already starts
		// the first request, but its reply is delivered through the main looper only after
		// `onCreate` returns, by which time `listItem` and the adapter exist.
		setContentView(R.layout.activity_personnel_card_right);
		
		findViewById();
		setListener();
		init();
		
		listItem = new ArrayList<HashMap<String, Object>>();
		// Each map supplies a title and an icon resource for one row, and the list order follows
		// `objsAllRights`.
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_itemimage_leftshort,
				new String[] { "ItemTitle", "ItemImage" },
				new int[] { R.id.ItemTitle, R.id.ItemImage });

		mScurityGroupListView.setAdapter(listItemAdapter);
		mScurityGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A tap acts only in edit mode, after the group list has loaded and while no
				// request is pending. A currently granted row sends request 4 (revoke); otherwise
				// it sends request 3 (add).
				if(EditSecurityRight)
				{
					if(objsAllRights!=null && objsAllRights.size()>0)
					{
						if(!isLoadFlagBoolean)
						{
							isLoadFlagBoolean=true;
							mOperationCardRightBoolean=true;
							mSelectWhichLine=position;	
							mselectSecurityGroupIDString=objsAllRights.get(position).getSercurityGroupIDString();
							mSearchProgressBar.setVisibility(View.VISIBLE);
							SearchQueryThread mSearchQueryThread=new SearchQueryThread(QueryReturnHandler);
							if(objsAllRights.get(mSelectWhichLine).getSelectRightBoolean())
								mSearchQueryThread.dostart(4); //删除
							else
								mSearchQueryThread.dostart(3); //增加
						}
					}
					
				}
			}
		});

		mScurityGroupListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
		}
		});
	}
	
	/**
	 * A private no-argument overload, distinct from `Activity.findViewById(int)`, which it calls
	 * to bind the four views.
	 */
	private void findViewById()
	{
		this.mCancelButton = (Button) this.findViewById(R.id.uCancel);
		this.mScurityGroupListView = (ListView) this.findViewById(R.id.list);
		this.mModifyButton=(Button)this.findViewById(R.id.bt_modify);
		this.mSearchProgressBar=(ProgressBar)this.findViewById(R.id.searchProgressBar);
	}
	
	private void setListener()
	{
		this.mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonnelCardRightActivity.this.finish();
			}
		});
		
		mModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Edit mode is refused while the selected person's card number is "0".
				// `gSelectPersonnelInfoDetail` must already be set when this activity runs.
				if(globaldata.gSelectPersonnelInfoDetail.getCardNoString().equals("0"))
				{
					Toast.makeText(PersonnelCardRightActivity.this, getString(R.string.gsFirstSetPersonnelCardString), Toast.LENGTH_SHORT).show();
					return;
				}

				// Each press flips the mode and rebuilds every row: large icons and the "edit
				// over" label in edit mode, small icons and the "modify" label otherwise.
				EditSecurityRight=!EditSecurityRight;
				if(EditSecurityRight)
				{
					DispEditModel(true);
				}
				else
				{
					DispEditModel(false);
				}
				listItemAdapter.notifyDataSetChanged();

			}
		});
	}
	
	/*******************************************************************************************************************************
	 * 调用WEB服务，并将返回值发送给Handler
	 ******************************************************************************************************************************/
	public class SearchQueryThread extends Thread {
		public Handler handler;
		/**
		 * Request kind: 1 fetches all groups, 2 fetches the selected person's groups, 3 adds a
		 * grant, and any other value revokes one.
		 */
		public int vtId;
	
		public SearchQueryThread(Handler handler) {
			this.handler = handler;
		}
	
		/**
		 * `vtId` is stored before `start()` so `run` sees it. A `Thread` can be started only once,
		 * so every request creates a new `SearchQueryThread`.
		 */
		public void dostart(int vtId) {
			this.vtId = vtId;
			this.start();
		}
	
		/**
		 * Every branch signs its call the same way. It takes a local timestamp, hashes the
		 * timestamp followed by the global password with MD5 into ValidCode, and calls the named
		 * operation. It then posts what=1 carrying the SOAP body text, or what=3 on an empty or
		 * failed response.
		 */
		public void callWeb() {
	
			if (vtId == 1)
			{
				SoapSerializationEnvelope retSoap = null;
				
				// Produces a 14-digit string running from year down to seconds, sent both as
				// TimeStamp and as the prefix of the hashed text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String tStampString=sdf.format(curDate);
				
				String tMDpassword=null;
				try {
					// If hashing throws, `tMDpassword` stays null and the call is still made with
					// a null ValidCode.
					tMDpassword = MD5util.getStringMD5String(tStampString+globaldata.gPasswardString);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	
				String[] props = new String[] { "AppKey", "TimeStamp", "SecurityGroupID", "ValidCode" };
				Object[] values = new Object[] { globaldata.gUserNameString, tStampString, "0", tMDpassword };
				WebserviceUtiler myWS = new WebserviceUtiler("http://tempuri.org/", "GetAccessSecurityGroups", globaldata.webServerURLString, props, values);
				try {
					retSoap = myWS.getWebServicesReturner();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				}
				
				String retString = null;
				try {
					// If `getWebServicesReturner` threw, `retSoap` is still null and this line
					// throws a `NullPointerException`. The catch below turns it into a what=3
					// message.
					if (retSoap.getResponse() != null) {
						// The string form of the SOAP body, not bare XML, is sent; the handler
						// cuts the XML out of it.
						retString = ((SoapObject) retSoap.bodyIn).toString();
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						msg.what = 1;
						bundle.putString("message", retString);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						System.out.println(" vote faile");
						// This what=3 message carries no bundle; the handler's case 3 reads no
						// data, so it is still handled.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					System.out.println("IO error");
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 3;
					bundle.putString("error", e.getMessage());
					msg.setData(bundle);
					handler.sendMessage(msg);
					e.printStackTrace();
				}		

			}
			else if(vtId==2)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String tStampString=sdf.format(curDate);
				
				String tMDpassword=null;
				try {
					tMDpassword = MD5util.getStringMD5String(tStampString+globaldata.gPasswardString);
				} catch (IOException e1) {
					e1.printStackTrace();
				}	
				
				String[] props = new String[] { "AppKey", "TimeStamp", "PersonnelID","ValidCode" };
				// Asks for the groups of the person held in
				// `globaldata.gSelectPersonnelInfoDetail`.
				Object[] values = new Object[] { globaldata.gUserNameString, tStampString,globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(), tMDpassword };
				WebserviceUtiler myWS = new WebserviceUtiler("http://tempuri.org/", "GetPersonAccessSecurityGroups", globaldata.webServerURLString, props, values);
				SoapSerializationEnvelope retSoap = null;
				try {
					retSoap = myWS.getWebServicesReturner();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				}
				
				String retString = null;
				try {
					if (retSoap.getResponse() != null) {
						retString = ((SoapObject) retSoap.bodyIn).toString();
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						msg.what = 1;
						bundle.putString("message", retString);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						System.out.println(" vote faile");
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					System.out.println("IO error");
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 3;
					bundle.putString("error", e.getMessage());
					msg.setData(bundle);
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
			else
			{
				//增加或删除卡授权
				if(vtId==3)   //增加
					EditPersonnelCardRight("1");					
				else  //撤消	
					EditPersonnelCardRight("2");
			}
		}
		
		public void EditPersonnelCardRight(String uStateString)
		{
			SoapSerializationEnvelope retSoap = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String tStampString=sdf.format(curDate);
			
			String tMDpassword=null;
			try {
				tMDpassword = MD5util.getStringMD5String(tStampString+globaldata.gPasswardString);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
			
			
			String[] props = new String[] { "AppKey", "TimeStamp", "Type", "PersonnelID","SecurityGroupID","ValidCode" };
			// Sends the selected person's ID together with `mselectSecurityGroupIDString`, the
			// group picked by the last row tap.
			Object[] values = new Object[] { globaldata.gUserNameString, tStampString,uStateString,globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(),mselectSecurityGroupIDString, tMDpassword };
			WebserviceUtiler myWS = new WebserviceUtiler("http://tempuri.org/", "OperatePersonSecurityGroupID", globaldata.webServerURLString, props, values);
			
			try {
				retSoap = myWS.getWebServicesReturner();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}	
			
			String retString = null;
			try {
				if (retSoap.getResponse() != null) {
					retString = ((SoapObject) retSoap.bodyIn).toString();
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					msg.what = 1;
					bundle.putString("message", retString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println(" vote faile");
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				System.out.println("IO error");
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				msg.what = 3;
				bundle.putString("error", e.getMessage());
				msg.setData(bundle);
				handler.sendMessage(msg);
				e.printStackTrace();
			}		
		
			
		}
	
		@Override
		public void run() {
			// Runs the web call on this background thread, keeping network work off the main
			// thread.
			super.run();
			callWeb();
		}
	}

	Handler QueryReturnHandler = new Handler() {
		// Runs on the main thread, so it can touch views and `listItem`. Every message first
		// clears the busy flag and hides the progress bar; the chained request below sets them
		// again.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoadFlagBoolean=false;
			mSearchProgressBar.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 1:
	
				String replyString = msg.getData().getString("message");
				// 获取请求数据结果
				String xmlString = replyString.substring(replyString.indexOf("=") + 1, replyString.lastIndexOf(";")); // 截取XML字串
				try {
					if(mIsGetAllCardRightBoolean)
					{
						// The first reply is parsed as the full list while the flag is still true,
						// so `Group` elements are collected. Every group starts ungranted with a
						// small "off" icon.
						objsAllRights = SAXXmlService.getSecurityGroupListInfos(xmlString);
						
						//将所有数据先插入一遍
						if(objsAllRights != null && objsAllRights.size() > 0)
						{
							StringBuffer buf;
							for (SecurityGroupListdata group : objsAllRights) {
								buf=new StringBuffer();
							
								if(group.getSercurityGroupIDString()!=null)
									buf.append(group.getSercurityGroupIDString());
								
								if(group.getSecurityGroupNameString()!=null)
								{
									buf.append("  ");
									buf.append(group.getSecurityGroupNameString());
								}
								
								group.setSelectRightBoolean(false);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemImage", R.drawable.blueledsmalloff); // 添加图像资源的ID
								map.put("ItemTitle",buf);
								listItem.add(map); 
								
							}
							
							listItemAdapter.notifyDataSetChanged();
							// The flag is cleared before the second request so its reply is parsed
							// as `Item` elements, and the `return` keeps this reply from also
							// being treated as a person list.
							mIsGetAllCardRightBoolean=false;
							//再取指定人员的卡权
							if(!globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString().equals("-1"))
							{
								SearchQueryThread myuSearchQueryThread=new SearchQueryThread(QueryReturnHandler);
								isLoadFlagBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								myuSearchQueryThread.dostart(2);
							}
							
							return;
						}
						
					}

					// `errcode` is a static field set only when an ErrCode element appears, so a
					// reply without one leaves the previous value in place.
					objsSecurityGroups = SAXXmlService.getSecurityGroupListInfos(xmlString);
					if(SAXXmlService.errcode==0)
					{
						if(mOperationCardRightBoolean)
						{
							//操作授权成功，切换该行的显示状态
							mOperationCardRightBoolean=false;
							StringBuffer buf=new StringBuffer();
							
							// Rebuilds the title the same way the list was built, ID then two
							// spaces then name, so the row text stays the same while only the icon
							// changes.
							buf.append(PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).getSercurityGroupIDString());
							if(PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).getSecurityGroupNameString()!=null)
							{
								buf.append("  ");
								buf.append(PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).getSecurityGroupNameString());
							}
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							
							// The local flag flips only after the server accepts the change, and
							// the row gets the large icon because this path is reached only in
							// edit mode.
							if(PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).getSelectRightBoolean())
							{
								PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).setSelectRightBoolean(false);
								map.put("ItemImage", R.drawable.blueledlageroff);
							}
							else
							{
								PersonnelCardRightActivity.objsAllRights.get(mSelectWhichLine).setSelectRightBoolean(true);
								map.put("ItemImage", R.drawable.blueledlager);	
							}
							map.put("ItemTitle",buf);
							// Replacing the map at the same index keeps `listItem` aligned with
							// `objsAllRights`.
							listItem.set(mSelectWhichLine, map); 
							listItemAdapter.notifyDataSetChanged();

    						Toast.makeText(PersonnelCardRightActivity.this,getString(R.string.gsAddAuthoritySuccess), Toast.LENGTH_SHORT).show();
    						
    						return;
						}
    						
					}
					else
                    {
            			if(mOperationCardRightBoolean)
            			{
            				// On failure the row and its flag are left unchanged, so a later tap
            				// retries the same operation.
            				mOperationCardRightBoolean=false;
            				
    						Toast.makeText(PersonnelCardRightActivity.this,getString(R.string.gsAddAuthorityFailed), Toast.LENGTH_SHORT).show();
    						
    						return;
            			}
            				
                            
                    }
					
					//对权限组进行相显，表示选中
					if(PersonnelCardRightActivity.this.objsSecurityGroups!=null && PersonnelCardRightActivity.this.objsSecurityGroups.size()>0)
					{
						// For each group returned for the person, the first row with an equal ID
						// is marked granted with a small "on" icon. For example, returned ID "3"
						// against rows "1","3","5" lights row 1 only. A null ID in `objsAllRights`
						// throws here, and the catch below logs it.
						for(SecurityGroupListdata group:PersonnelCardRightActivity.this.objsSecurityGroups)
							{
								for(int i=0;i<objsAllRights.size();i++)
								{
									if(objsAllRights.get(i).getSercurityGroupIDString().equals(group.getSercurityGroupIDString()))
									{
										objsAllRights.get(i).setSelectRightBoolean(true);
										StringBuffer buf=new StringBuffer();
										buf.append(objsAllRights.get(i).getSercurityGroupIDString());
										
										if(objsAllRights.get(i).getSecurityGroupNameString()!=null)
										{
											buf.append("  ");
											buf.append(objsAllRights.get(i).getSecurityGroupNameString());
										}
										
										HashMap<String, Object> map = new HashMap<String, Object>();
							
										map.put("ItemImage", R.drawable.blueledsmall);	
										map.put("ItemTitle",buf);
										listItem.set(i, map); 
										break;
									}
								}
							}
						

						listItemAdapter.notifyDataSetChanged();
					}						

				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 3:
				// A finishing activity cannot show a dialog, so the error is dropped.
				if (isFinishing())
					break;
				new AlertDialog.Builder(PersonnelCardRightActivity.this)
				.setTitle(getString(R.string.gsPrompt)) // 标题
						.setMessage(getString(R.string.gsConnectFailed)) // 显示内容
						.setNeutralButton(getString(R.string.ucancel),
								new DialogInterface.OnClickListener() { // 设置取消按钮
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 跳转到登录界面
										Intent tintent = new Intent(PersonnelCardRightActivity.this, LoginActivity.class);
										PersonnelCardRightActivity.this.startActivity(tintent);
										PersonnelCardRightActivity.this.finish();
	
										dialog.dismiss();
									}
								}).show(); // 显示
	
				break;
			}
		}
	};
	

	/**
	 * Rebuilds every row from `objsAllRights` with large icons when `uState` is true and small
	 * ones otherwise, and relabels the modify button. The caller must call `notifyDataSetChanged`
	 * afterwards.
	 */
	public void DispEditModel(Boolean uState)
	{
		listItem.clear();
		
		if(uState)
		{
			//将所有数据先插入
			for (SecurityGroupListdata group : objsAllRights) {
				StringBuffer buf=new StringBuffer();
			
				if(group.getSercurityGroupIDString()!=null)
					buf.append(group.getSercurityGroupIDString());
				
				if(group.getSecurityGroupNameString()!=null)
				{
					buf.append("  ");
					buf.append(group.getSecurityGroupNameString());
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				if(group.getSelectRightBoolean())
				{	
					map.put("ItemImage", R.drawable.blueledlager); // 添加图像资源的ID
				}
				else
				{
					map.put("ItemImage", R.drawable.blueledlageroff);					
				}
				
				map.put("ItemTitle",buf);
				listItem.add(map); 

				
			}
			
			mModifyButton.setText(getString(R.string.gsEditOver));
		}
		else
		{
			//将所有数据先插入
			for (SecurityGroupListdata group : objsAllRights) {
				StringBuffer buf=new StringBuffer();
			
				if(group.getSercurityGroupIDString()!=null)
					buf.append(group.getSercurityGroupIDString());
				
				if(group.getSecurityGroupNameString()!=null)
				{
					buf.append("  ");
					buf.append(group.getSecurityGroupNameString());
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				if(group.getSelectRightBoolean())
				{	
					map.put("ItemImage", R.drawable.blueledsmall); // 添加图像资源的ID
				}
				else
				{
					map.put("ItemImage", R.drawable.blueledsmalloff);					
				}
				
				map.put("ItemTitle",buf);
				listItem.add(map); 

				
			}
			
			mModifyButton.setText(getString(R.string.gsEditModify));

		}
		
	}
	
	private void init()
	{
		// The busy flag is set so taps are ignored until the first reply. The all-groups flag
		// makes the reply parse as `Group` elements.
		isLoadFlagBoolean=true;
		mIsGetAllCardRightBoolean=true;
		mSearchProgressBar.setVisibility(View.VISIBLE);
		SearchQueryThread myuSearchQueryThread=new SearchQueryThread(QueryReturnHandler);
		myuSearchQueryThread.dostart(1);	
	}
	
	/**
	 * SAX handler whose result list and `errcode` are static. Overlapping parses would clash, and
	 * all of them are called from `QueryReturnHandler` on the main thread.
	 */
	static public class SAXXmlService extends DefaultHandler {

		// 定义卡事件信息数据组
		private static ArrayList<SecurityGroupListdata> securityGroupListdatasArr;
		private SecurityGroupListdata securityGroupListdata = null;
	
		private String currentTag = null;
		private StringBuffer soapResults;
		/**
		 * Last ErrCode value read by any parse; the handler treats 0 as success.
		 */
		public static int errcode;
	
		// ////////////////////////////////////////////////////////////////////////////////////////////////
		/**
		 * 返回对象结果
		 * 
		 * @return
		 */
		public static ArrayList<SecurityGroupListdata> getSecurityGroupListInfos(String xmlsting) throws Exception {
			// A new handler instance is made per parse, but the returned list is the static one
			// filled while parsing.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			SAXXmlService myhandler = new SAXXmlService();
			parser.parse(globaldata.readXmlInputStream(xmlsting), myhandler);
			return SAXXmlService.securityGroupListdatasArr;
		}
	
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
	
			SAXXmlService.securityGroupListdatasArr = new ArrayList<SecurityGroupListdata>();
		}
	
		@Override
		public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, name, qName, attributes);

			// In all-groups mode a `Group` element carries its ID and name as attributes. In the
			// other mode an `Item` element is created empty and filled from child text elements.
			if(mIsGetAllCardRightBoolean)
			{
				if (name.equals("Group")) {
					securityGroupListdata = new SecurityGroupListdata();
					//得到属性值
					String tSecurityGroupIDString = attributes.getValue("", "SecurityGroupID");
					String tSecurityGroupNameString = attributes.getValue("", "SecurityGroupName");
					
					securityGroupListdata.setSercurityGroupIDString(tSecurityGroupIDString);
					securityGroupListdata.setSecurityGroupNameString(tSecurityGroupNameString);
				}
				
			}
			else
			{
				if (name.equals("Item")) {
					securityGroupListdata = new SecurityGroupListdata();
				}
			}

			
			// Text is collected only for the most recently opened element. A parent's end tag
			// finds `currentTag` already cleared by its child's end, so only leaf text is stored.
			this.currentTag = name;
			this.soapResults = new StringBuffer();
	
		}
	
		@Override
		public void endElement(String uri, String name, String qName)
				throws SAXException {
			super.endElement(uri, name, qName);
	
			// For `<Item><SecurityGroupID>7</SecurityGroupID></Item>`, the closing SecurityGroupID
			// stores "7" and clears the tag. The closing Item then skips this block and appends
			// the object.
			if (this.currentTag != null) {
				String valueString = this.soapResults.toString();
				
				if ("ErrCode".equalsIgnoreCase(this.currentTag))
				{
					// Non-numeric text makes `parseInt` throw a `NumberFormatException`. It
					// escapes the parse and is caught by the handler's generic catch.
					SAXXmlService.errcode=Integer.parseInt(valueString);
				}
				else if ("PersonnelID".equalsIgnoreCase(this.currentTag)) {
					securityGroupListdata.setPersonnelIDString(valueString);
				}
				else if ("SecurityGroupID".equalsIgnoreCase(this.currentTag)) {
					securityGroupListdata.setSercurityGroupIDString(valueString);
				}
				else if ("SecurityGroupName".equalsIgnoreCase(this.currentTag)) {
					securityGroupListdata.setSecurityGroupNameString(valueString);
				}
		
			}
			
			this.soapResults = null;
			this.currentTag = null;
			
			if(mIsGetAllCardRightBoolean)
			{
				if (name.equals("Group")) {
					// A `Group` is appended at its end tag, after any child text has been applied.
					securityGroupListdatasArr.add(securityGroupListdata);
					securityGroupListdata = null;
				}	
			}
			else
			{
				if (name.equals("Item")) {
					securityGroupListdatasArr.add(securityGroupListdata);
					securityGroupListdata = null;
				}	
			}

		}
	
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// A parser may deliver one text node in several chunks, so the chunks are appended
			// rather than assigned.
			if (currentTag != null) {
				String results = new String(ch, start, length);
				this.soapResults.append(results);
			}
		}
	
		@Override
		public void endDocument() throws SAXException {
		}
	
	}
	

}
