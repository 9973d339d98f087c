package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.PersonnelInfodata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.io.InputStream;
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

public class PersonnelListActivity extends Activity implements
		PullDownListView.OnRefreshListioner {

	private Button mCancelButton, mAddPersonnelButton;
	private TextView mLvtitle;
	private ListView mListevents;
	private Handler mHandler = new Handler();
	private Boolean isLoadFlagBoolean = false, ChangeDispDataClearFlag = false,
			setFilterPersonnelFlag = false;
	private ArrayList<PersonnelInfodata> objsCardevents;
	private SearchView mPersonnelSearchView;
	private String searchPersonnelNameStr = "";
	private static int pageIndex, endPageNo;
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	private static PullDownListView mPullDownView;
	private ProgressBar mSearchProgressBar;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel_list);

		findViewById();
		setListener();
		init();

		// 上拉加载更多 ， 下拉刷新
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_oldevents_list);
		mPullDownView.setRefreshListioner(this);
		mListevents = mPullDownView.mListView;
		mPullDownView.setMore(false);

		listItem = new ArrayList<HashMap<String, Object>>();
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_itemimage_left, new String[] { "ItemTitle",
						"ItemText", "ItemImage" }, new int[] { R.id.ItemTitle,
						R.id.ItemText, R.id.ItemImage });

		mListevents.setAdapter(listItemAdapter);

		mListevents
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (objsCardevents != null && objsCardevents.size() > 0) {
							globaldata.gSelectPersonnelInfoDetail = new PersonnelInfodata();
							// position 0 is the pull-down header
							globaldata.gSelectPersonnelInfoDetail = objsCardevents
									.get(position - 1);

							if(globaldata.gSelectPersonnelInfoDetail.getCardNoString().equals("")){
								globaldata.gSelectPersonnelInfoDetail.setCardNoString("0");
							}
							
							 globaldata.gAddPersonnelBoolean = false;
							 startActivity(new Intent(PersonnelListActivity.this,
							 PersonnelTabsActivity.class));
						}
					}
				});

		mListevents
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
					}
				});

		mPersonnelSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String string) {
						if (isLoadFlagBoolean)
							return false;
						ChangeDispDataClearFlag = true;
						isLoadFlagBoolean = true;
						pageIndex = 1;
						endPageNo = 1;
						mSearchProgressBar.setVisibility(View.VISIBLE);
						SearchQueryThread aqt = new SearchQueryThread(
								QueryReturnHandler);
						if (!setFilterPersonnelFlag)
							aqt.dostart(1);
						else
							aqt.dostart(2);
						return false;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						if (!TextUtils.isEmpty(s)) {
							setFilterPersonnelFlag = true;
							searchPersonnelNameStr = s;
						} else {
							// 显示全部内容。
							setFilterPersonnelFlag = false;
							searchPersonnelNameStr = "";
							if (!isLoadFlagBoolean) {
								ChangeDispDataClearFlag = true;
								isLoadFlagBoolean = true;
								pageIndex = 1;
								endPageNo = 1;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								SearchQueryThread aqt = new SearchQueryThread(
										QueryReturnHandler);
								if (!setFilterPersonnelFlag)
									aqt.dostart(1);
								else
									aqt.dostart(2);
							}
						}
						return false;
					}
				});
	}

	@Override
	public void onResume() {
		if (!isLoadFlagBoolean) {
			ChangeDispDataClearFlag = true;
			isLoadFlagBoolean = true;
			pageIndex = 1;
			endPageNo = 1;
			mSearchProgressBar.setVisibility(View.VISIBLE);
			SearchQueryThread aqt = new SearchQueryThread(QueryReturnHandler);
			if (!setFilterPersonnelFlag)
				aqt.dostart(1);
			else
				aqt.dostart(2);
		}
		super.onResume();
	}

	/**
	 * 下拉刷新数据
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isLoadFlagBoolean) {
					ChangeDispDataClearFlag = true;
					isLoadFlagBoolean = true;
					pageIndex = 1;
					endPageNo = 1;
					SearchQueryThread aqt = new SearchQueryThread(
							QueryReturnHandler);
					if (!setFilterPersonnelFlag)
						aqt.dostart(1);
					else
						aqt.dostart(2);
				}
			}
		}, 1500);
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (endPageNo > pageIndex) {
					if (!isLoadFlagBoolean) {
						isLoadFlagBoolean = true;
						pageIndex++;
						SearchQueryThread aqt = new SearchQueryThread(
								QueryReturnHandler);
						if (!setFilterPersonnelFlag)
							aqt.dostart(1);
						else
							aqt.dostart(2);
					}
				}
			}
		}, 1500);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	private void findViewById() {
		mListevents = (ListView) this.findViewById(R.id.list);
		mLvtitle = (TextView) findViewById(R.id.lvtitlestatus);
		mCancelButton = (Button) findViewById(R.id.uCancel);
		mAddPersonnelButton = (Button) findViewById(R.id.bt_add);

		mPersonnelSearchView = (SearchView) findViewById(R.id.PersonnelsearchView);
		mSearchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
	}

	private void setListener() {

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAddPersonnelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				globaldata.gAddPersonnelBoolean = true;
				globaldata.gAddPersonnelDeptid = Integer
						.parseInt(globaldata.gsDeptidToPersonnelListString);
				startActivity(new Intent(PersonnelListActivity.this,
						PersonnelTabsActivity.class));
			}
		});

	}

	private void init() {
		objsCardevents = new ArrayList<PersonnelInfodata>();
		pageIndex = 1;
		endPageNo = 1;
		isLoadFlagBoolean = true;
		mSearchProgressBar.setVisibility(View.VISIBLE);
		mLvtitle.setText(getString(R.string.gsDeptPeopleList) + "    "
				+ getString(R.string.gsCurrentandTotalPages) + " 1/1");
		SearchQueryThread aqt = new SearchQueryThread(QueryReturnHandler);
		if (!setFilterPersonnelFlag)
			aqt.dostart(1);
		else
			aqt.dostart(2);
	}

	Handler QueryReturnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnstr;

			mPullDownView.onLoadMoreComplete();
			mPullDownView.onRefreshComplete();
			isLoadFlagBoolean = false;
			mSearchProgressBar.setVisibility(View.INVISIBLE);

			switch (msg.what) {
			case 1:
				returnstr = msg.getData().getString("message");
				returnstr = returnstr.substring(returnstr.indexOf("=") + 1,
						returnstr.lastIndexOf(";"));
				try {
					System.gc();
					ArrayList<PersonnelInfodata> objs = SAXXmlService
							.getPersonnelInfos(returnstr);

					if (ChangeDispDataClearFlag) {
						ChangeDispDataClearFlag = false;
						listItem.clear();
						objsCardevents.clear();
					}
					mLvtitle.setText(getString(R.string.gsDeptPeopleList)
							+ "\t\t\t\t\t\t\t\t" + pageIndex + "/" + endPageNo);
					objsCardevents.addAll(objs);
					StringBuffer str1, str2;
					for (int i = 0; i < objs.size(); i++) {
						PersonnelInfodata ob = objs.get(i);
						str1 = new StringBuffer();
						if (ob.getFirstNameString() != null) {
							str1.append(ob.getFirstNameString());
						}
						if (ob.getLastNameString() != null) {
							str1.append(" " + ob.getLastNameString());
						}
						str2 = new StringBuffer();
						if (ob.getPersonnelCodeString() != null) {
							str2.append(ob.getPersonnelCodeString());
						}
						if (ob.getGenderString() != null) {
							str2.append("  " + ob.getGenderString());
						}

						if (ob.getCardNoString() != null) {
							str2.append(" " + ob.getCardNoString());
						}

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemImage", R.drawable.user_m);
						map.put("ItemTitle", str1);
						map.put("ItemText", str2);
						listItem.add(map);
					}
					listItemAdapter.notifyDataSetChanged();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 3:
				if (isFinishing())
					break;
				new AlertDialog.Builder(PersonnelListActivity.this)
						.setTitle(getString(R.string.gsPrompt))
						.setMessage(getString(R.string.gsConnectFailed))
						.setNeutralButton(getString(R.string.ucancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startActivity(new Intent(
												PersonnelListActivity.this,
												LoginActivity.class));
										PersonnelListActivity.this.finish();
										dialog.dismiss();
									}
								}).show();
				break;
			}
		}
	};

	/**
	 * 按部门（或按部门和姓名）检索人员
	 */
	public class SearchQueryThread extends Thread {
		public Handler handler;
		public int vtId;

		public SearchQueryThread(Handler paramHandler) {
			this.handler = paramHandler;
		}

		public void callWeb() {
			SoapSerializationEnvelope envelope = null;
			String methodName,str;
			String[] paramNames;
			Object[] paramVals;
			String validcodestring = null, timestampstring = null;

			if (vtId == 1) {
				methodName = "GetPersonCardInfosByDeptID";
				Date day = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				timestampstring = formatter.format(day);
				try {
					str = MD5util.getStringMD5String(timestampstring
							+ globaldata.gPasswardString);
					validcodestring = str;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				String pageIdxString = Integer.toString(pageIndex);
				paramNames = new String[] { "AppKey", "TimeStamp", "DeptID",
						"IncludeSubDept", "IsReturnPhoto", "PageIdx",
						"NumPerPage", "ValidCode" }; // 参数
				paramVals = new Object[] { globaldata.gUserNameString,
						timestampstring,
						globaldata.gsDeptidToPersonnelListString, "0", "0",
						pageIdxString, "40", validcodestring }; // 参数值

				WebserviceUtiler webServicesUtils = new WebserviceUtiler(
						"http://tempuri.org/", methodName,
						globaldata.webServerURLString, paramNames, paramVals);
				try {
					envelope = webServicesUtils.getWebServicesReturner();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				try {
					if (envelope.getResponse() != null) {
						SoapObject sb = (SoapObject) envelope.bodyIn;

						Message msg = handler.obtainMessage();
						Bundle overallData = new Bundle();
						msg.what = 1;
						overallData.putString("message", sb.toString());
						msg.setData(overallData);
						handler.sendMessage(msg);

					} else {
						Message msg = handler.obtainMessage();
						Bundle overallData = new Bundle();
						msg.what = 2;
						overallData.putString("error", "no data");
						msg.setData(overallData);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					System.out.println("IO error");
					Message msg = handler.obtainMessage();
					Bundle overallData = new Bundle();
					msg.what = 3;
					overallData.putString("error", e.getMessage());
					msg.setData(overallData);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			} else {
				methodName = "GetPersonCardInfosByDeptID2";
				Date day = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				timestampstring = formatter.format(day);
				try {
					str = MD5util.getStringMD5String(timestampstring
							+ globaldata.gPasswardString);
					validcodestring = str;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				String pageIdxString = Integer.toString(pageIndex);
				paramNames = new String[] { "AppKey", "TimeStamp", "DeptID",
						"IncludeSubDept", "IsReturnPhoto", "PersonnelName",
						"PageIdx", "NumPerPage", "ValidCode" }; // 参数
				paramVals = new Object[] { globaldata.gUserNameString,
						timestampstring,
						globaldata.gsDeptidToPersonnelListString, "0", "0",
						searchPersonnelNameStr, pageIdxString, "40",
						validcodestring }; // 参数值

				WebserviceUtiler webServicesUtils = new WebserviceUtiler(
						"http://tempuri.org/", methodName,
						globaldata.webServerURLString, paramNames, paramVals);
				try {
					envelope = webServicesUtils.getWebServicesReturner();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				try {
					if (envelope.getResponse() != null) {
						SoapObject sb = (SoapObject) envelope.bodyIn;

						Message msg = handler.obtainMessage();
						Bundle overallData = new Bundle();
						msg.what = 1;
						overallData.putString("message", sb.toString());
						msg.setData(overallData);
						handler.sendMessage(msg);

					} else {
						Message msg = handler.obtainMessage();
						Bundle overallData = new Bundle();
						msg.what = 2;
						overallData.putString("error", "no data");
						msg.setData(overallData);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					System.out.println("IO error");
					Message msg = handler.obtainMessage();
					Bundle overallData = new Bundle();
					msg.what = 3;
					overallData.putString("error", e.getMessage());
					msg.setData(overallData);
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}

		@Override
		public void run() {
			super.run();
			callWeb();
		}

		public void dostart(int valType) {
			this.vtId = valType;
			this.start();
		}
	}

	/**
	 * This class contains all events information. It's use a XML parser to
	 * obtain the information needed, automatically returns an <<ArrayList>>
	 * and the transCarddataArr.
	 */
	public static class SAXXmlService extends DefaultHandler {
		private PersonnelInfodata transCarddata = null;

		private String currentTag = null;

		private StringBuffer soapResults;// custom an variable to obtain
											// soapObject data

		private static ArrayList<PersonnelInfodata> transCarddataArr;

		public int errcode;

		/**
		 * It converts the information achieved in the XML to an
		 * arraylist<<cardevent>> structure that users can handle depending on
		 * their convenience.
		 * 
		 * @param cardeventsXMLData
		 * @return transCarddataArr
		 * @throws Exception
		 */
		public static ArrayList<PersonnelInfodata> getPersonnelInfos(
				String cardeventsXMLData) throws Exception {

			// instance of a SAXParser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// It needs to create a SAXParser to read the file.
			SAXParser parser = spf.newSAXParser();

			SAXXmlService SAXEventXmlhandler = new SAXXmlService();

			// convert the XML in data InputStream
			InputStream isstream = globaldata
					.readXmlInputStream(cardeventsXMLData);

			// Assign and manipulate the XML file with the parser.
			parser.parse(isstream, SAXEventXmlhandler);
			return transCarddataArr;

		}

		/**
		 * startDocument() is an abstract method of the DefaultHandler class.
		 * This method is invoked whenever the program detects the starting of
		 * the XML document.
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			transCarddataArr = new ArrayList<PersonnelInfodata>();

		}

		/**
		 * startElement() method receive an element name as a parameter that is a
		 * fundamental part in the parsing.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (localName.equals("Item")) {
				// a new item starts, create it.
				transCarddata = new PersonnelInfodata();
			}
			currentTag = localName;// Each data of the element that is its
									// currentTag is achieved.
			soapResults = new StringBuffer();// empty this soapObject

		}

		/**
		 * The element is concluded and the collected text is assigned to the
		 * field named by currentTag.
		 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if (currentTag != null) {// there are information

				String textTemp = soapResults.toString();// The return its
															// values to a
															// string

				if ("ErrCode".equalsIgnoreCase(currentTag)) {
					errcode = Integer.parseInt(textTemp);
				} else if ("TotalPage".equalsIgnoreCase(currentTag)) {
					endPageNo = Integer.parseInt(textTemp);
					if (endPageNo > pageIndex)
						mPullDownView.setMore(true);
					else
						mPullDownView.setMore(false);
				}

				else if ("PersonnelID".equalsIgnoreCase(currentTag)) {
					transCarddata.setPersonnelIDString(textTemp);
				} else if ("Name".equalsIgnoreCase(currentTag)) {
					transCarddata.setNameString(textTemp);
				} else if ("DeptID".equalsIgnoreCase(currentTag)) {
					transCarddata.setDeptIDString(textTemp);
				} else if ("DeptName".equalsIgnoreCase(currentTag)) {
					transCarddata.setDeptNameString(textTemp);
				} else if ("GroupID".equalsIgnoreCase(currentTag)) {
					transCarddata.setGroupIDString(textTemp);
				} else if ("GroupName".equalsIgnoreCase(currentTag)) {
					transCarddata.setGroupNameString(textTemp);
				} else if ("LastName".equalsIgnoreCase(currentTag)) {
					transCarddata.setLastNameString(textTemp);
				} else if ("FirstName".equalsIgnoreCase(currentTag)) {
					transCarddata.setFirstNameString(textTemp);
				} else if ("PersonnelCode".equalsIgnoreCase(currentTag)) {
					transCarddata.setPersonnelCodeString(textTemp);
				} else if ("Gender".equalsIgnoreCase(currentTag)) {
					transCarddata.setGenderString(textTemp);
				} else if ("IDCard".equalsIgnoreCase(currentTag)) {
					transCarddata.setIdCardString(textTemp);
				} else if ("Birthday".equalsIgnoreCase(currentTag)) {
					transCarddata.setBirthdayString(textTemp);
				} else if ("Marriage".equalsIgnoreCase(currentTag)) {
					transCarddata.setMarriageString(textTemp);
				} else if ("Nativeplace".equalsIgnoreCase(currentTag)) {
					transCarddata.setNativeplaceString(textTemp);
				} else if ("Nation".equalsIgnoreCase(currentTag)) {
					transCarddata.setNationString(textTemp);
				} else if ("AccessionDate".equalsIgnoreCase(currentTag)) {
					transCarddata.setAccessionDateString(textTemp);
				} else if ("DimissionDate".equalsIgnoreCase(currentTag)) {
					transCarddata.setDimissionDateString(textTemp);
				} else if ("Duty".equalsIgnoreCase(currentTag)) {
					transCarddata.setDutyString(textTemp);
				} else if ("Diploma".equalsIgnoreCase(currentTag)) {
					transCarddata.setDiplomaString(textTemp);
				} else if ("School".equalsIgnoreCase(currentTag)) {
					transCarddata.setSchoolString(textTemp);
				} else if ("Speciality".equalsIgnoreCase(currentTag)) {
					transCarddata.setSpecialityString(textTemp);
				} else if ("Address".equalsIgnoreCase(currentTag)) {
					transCarddata.setAddressString(textTemp);
				} else if ("Phone".equalsIgnoreCase(currentTag)) {
					transCarddata.setPhoneString(textTemp);
				} else if ("Email".equalsIgnoreCase(currentTag)) {
					transCarddata.setEmailString(textTemp);
				} else if ("Remark".equalsIgnoreCase(currentTag)) {
					transCarddata.setRemarkString(textTemp);
				} else if ("FloorNumber".equalsIgnoreCase(currentTag)) {
					transCarddata.setFloorNumberString(textTemp);
				} else if ("HasPhoto".equalsIgnoreCase(currentTag)) {
					transCarddata.setHasPhotoString(textTemp);
				} else if ("Photo".equalsIgnoreCase(currentTag)) {
					transCarddata.setPhotoString(textTemp);
				} else if ("IsLose".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsLoseString(textTemp);
				} else if ("IsStop".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsStopString(textTemp);
				} else if ("Balance".equalsIgnoreCase(currentTag)) {
					transCarddata.setBalanceString(textTemp);
				} else if ("CardNo".equalsIgnoreCase(currentTag)) {
					transCarddata.setCardNoString(textTemp);
				} else if ("EndTime".equalsIgnoreCase(currentTag)) {
					transCarddata.setEndTimeString(textTemp);
				} else if ("AreaID".equalsIgnoreCase(currentTag)) {
					transCarddata.setAreaIDString(textTemp);
				} else if ("AreaName".equalsIgnoreCase(currentTag)) {
					transCarddata.setAreaNameString(textTemp);
				} else if ("CardPINID".equalsIgnoreCase(currentTag)) {
					transCarddata.setCardPINIDString(textTemp);
				} else if ("IsTemp".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsTempString(textTemp);
				} else if ("IsSpecial".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsSpecialString(textTemp);
				} else if ("IsFirst".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsFirstString(textTemp);
				} else if ("IsArea".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsAreaString(textTemp);
				} else if ("Deactivate".equalsIgnoreCase(currentTag)) {
					transCarddata.setDeactivateString(textTemp);
				} else if ("DeactivateDays".equalsIgnoreCase(currentTag)) {
					transCarddata.setDeactivateDaysString(textTemp);
				} else if ("LastCardEVTime".equalsIgnoreCase(currentTag)) {
					transCarddata.setLastCardEVTimeString(textTemp);
				} else if ("CardPIN".equalsIgnoreCase(currentTag)) {
					transCarddata.setCardPINString(textTemp);
				} else if ("SuperCardPIN".equalsIgnoreCase(currentTag)) {
					transCarddata.setPersonnelPINString(textTemp);
				} else if ("TempCardStartTime".equalsIgnoreCase(currentTag)) {
					transCarddata.setTempCardStartTimeString(textTemp);
				} else if ("TempCardEndTime".equalsIgnoreCase(currentTag)) {
					transCarddata.setTempCardEndTimeString(textTemp);
				} else if ("CustomID".equalsIgnoreCase(currentTag)) {
					transCarddata.setCustomIDString(textTemp);
				} else if ("IsVisitor".equalsIgnoreCase(currentTag)) {
					transCarddata.setIsVisitorString(textTemp);
				} else if ("MeetingPerson".equalsIgnoreCase(currentTag)) {
					transCarddata.setMeetingPersonString(textTemp);
				} else if ("Purpose".equalsIgnoreCase(currentTag)) {
					transCarddata.setPurposeString(textTemp);
				}

			}
			// Once the file is assigned, it can add to the list and clean the
			// elements for the next item.

			soapResults = null;
			currentTag = null;

			if (localName.equals("Item")) {

				transCarddataArr.add(transCarddata);// if it is the end

				transCarddata = null;
			}

		}

		/**
		 * Collects the text content of the current element.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null) {// if there are information
				String value = new String(ch, start, length);
				soapResults.append(value);
			}
		}

		/**
		 * endDocument() method is used when the end of the document is received.
		 * This will be called at the end of the XML file when all elements are
		 * read.
		 */
		@Override
		public void endDocument() throws SAXException {

		}
	}

}
