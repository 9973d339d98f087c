/*
 * Shows a department's personnel as a paged, pull-to-refresh list loaded from a SOAP web service,
 * and opens a detail screen for the tapped person. Each fetch trigger (creation, resume,
 * pull-down, load-more or search) resets or advances the shared page counters and sets the loading
 * flag. It then starts a fresh SearchQueryThread, which calls the service off the UI thread and
 * posts the result or failure to QueryReturnHandler. The handler clears the loading flag, parses
 * the returned XML with SAXXmlService, and either replaces or appends rows in the adapter. The
 * static pageIndex, endPageNo and mPullDownView are shared with the parser, which reads the total
 * page count and switches load-more on or off while parsing.
 */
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

/**
 * Registered as the pull-down list's listener, so the list widget calls onRefresh and onLoadMore
 * on this activity.
 */
public class PersonnelListActivity extends Activity implements
		PullDownListView.OnRefreshListioner {

	private Button mCancelButton, mAddPersonnelButton;
	private TextView mLvtitle;
	private ListView mListevents;
	private Handler mHandler = new Handler();
	/**
	 * isLoadFlagBoolean is set before every fetch and cleared only by QueryReturnHandler, so
	 * triggers that arrive while it is set are dropped and at most one query runs at a time.
	 * ChangeDispDataClearFlag tells the handler to replace the rows instead of appending the next
	 * page. setFilterPersonnelFlag selects the name-filtered service call.
	 */
	private Boolean isLoadFlagBoolean = false, ChangeDispDataClearFlag = false,
			setFilterPersonnelFlag = false;
	private ArrayList<PersonnelInfodata> objsPersonnel;
	private SearchView mPersonnelSearchView;
	private String searchPersonnelNameStr = "";
	/**
	 * Static so SAXXmlService can read pageIndex and overwrite endPageNo from the response's
	 * TotalPage; pages are numbered from 1.
	 */
	private static int pageIndex, endPageNo;
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	/**
	 * Static for the same reason: the parser turns its load-more footer on and off.
	 */
	private static PullDownListView mPullDownView;
	private ProgressBar mSearchProgressBar;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel_list);

		// findViewById() must run before init(), which uses the progress bar and title views it
		// assigns.
		findViewById();
		setListener();
		init();

		// 上拉加载更多 ， 下拉刷新
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_oldevents_list);
		mPullDownView.setRefreshListioner(this);
		mListevents = mPullDownView.mListView;
		mPullDownView.setMore(false);

		listItem = new ArrayList<HashMap<String, Object>>();
		// Each row map supplies ItemTitle, ItemText and ItemImage, bound in that order to the
		// three view ids. init() has already started a fetch, but its result is handled on the UI
		// thread only after onCreate returns, so listItem and the adapter exist by then.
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
						// Ignores taps before any person has been loaded.
						if (objsPersonnel != null && objsPersonnel.size() > 0) {
							globaldata.gSelectPersonnelInfoDetail = new PersonnelInfodata();
							// position 0 is the pull-down header
							globaldata.gSelectPersonnelInfoDetail = objsPersonnel
									.get(position - 1);

							// An empty card number is stored as "0" before the detail screen
							// opens.
							if(globaldata.gSelectPersonnelInfoDetail.getCardNoString().equals("")){
								globaldata.gSelectPersonnelInfoDetail.setCardNoString("0");
							}
							
							 // false makes the shared detail screen edit the chosen person; the
							 // add button sets it true instead.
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
						// Submitting always restarts from page 1 with a cleared list, and is
						// ignored while a fetch runs. If text was typed, onQueryTextChange has
						// already set setFilterPersonnelFlag, so the name-filtered call 2 is used.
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
						// Typing only records the filter and sends nothing until submit. Clearing
						// the box drops the filter and, if no fetch is running, reloads the
						// unfiltered list from page 1.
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
								// setFilterPersonnelFlag was just set false, so this branch always
								// starts call 1.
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
		// Skipped while a fetch is still pending, as after init() until its response is handled;
		// otherwise it refetches page 1 and replaces the list.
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
		// After a 1.5 second delay, reloads page 1 and clears the list; unlike the other triggers
		// it leaves the progress bar hidden. A refresh during a running fetch is dropped, and that
		// fetch's response still ends the header animation through onRefreshComplete.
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
				// Advances one page and appends its rows, since ChangeDispDataClearFlag is not set
				// here. Example: with endPageNo 3 and pageIndex 1, two load-mores fetch pages 2
				// and 3; a third does nothing because 3 > 3 is false.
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

	/**
	 * Shares only its name with Activity.findViewById; it takes no argument, so the calls inside
	 * resolve to the framework method.
	 */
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
				// Converts the department id string from globaldata for the add flow; a
				// non-numeric value throws NumberFormatException here.
				globaldata.gAddPersonnelDeptid = Integer
						.parseInt(globaldata.gsDeptidToPersonnelListString);
				startActivity(new Intent(PersonnelListActivity.this,
						PersonnelTabsActivity.class));
			}
		});

	}

	/**
	 * Starts the first fetch from onCreate on page 1; no clear flag is needed because both lists
	 * are still empty.
	 */
	private void init() {
		objsPersonnel = new ArrayList<PersonnelInfodata>();
		pageIndex = 1;
		endPageNo = 1;
		isLoadFlagBoolean = true;
		mSearchProgressBar.setVisibility(View.VISIBLE);
		// Shows "1/1" until the first response supplies the real page count.
		mLvtitle.setText(getString(R.string.gsDeptPeopleList) + "    "
				+ getString(R.string.gsCurrentandTotalPages) + " 1/1");
		SearchQueryThread aqt = new SearchQueryThread(QueryReturnHandler);
		if (!setFilterPersonnelFlag)
			aqt.dostart(1);
		else
			aqt.dostart(2);
	}

	/**
	 * Created on the UI thread, so its messages run there and may update views. what 1 carries the
	 * SOAP body as text, 2 means an empty response, and 3 a failed call.
	 */
	Handler QueryReturnHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnstr;

			// Every message, including 2 which has no case below, ends both pull-down animations,
			// clears the loading flag and hides the progress bar, so the next trigger can fetch
			// again.
			mPullDownView.onLoadMoreComplete();
			mPullDownView.onRefreshComplete();
			isLoadFlagBoolean = false;
			mSearchProgressBar.setVisibility(View.INVISIBLE);

			switch (msg.what) {
			case 1:
				returnstr = msg.getData().getString("message");
				// Keeps the text between the first '=' and the last ';' of the SoapObject's string
				// form. For example, "R{Result=<a/>; }" gives "<a/>". A string with no ';' makes
				// substring throw before the try below is entered.
				returnstr = returnstr.substring(returnstr.indexOf("=") + 1,
						returnstr.lastIndexOf(";"));
				try {
					System.gc();
					// Parsing also updates endPageNo and the load-more footer before the title
					// below reads them. A parse failure is printed and leaves the rows unchanged,
					// and ChangeDispDataClearFlag stays set, so the next successful response still
					// replaces the list.
					ArrayList<PersonnelInfodata> objs = SAXXmlService
							.getPersonnelInfos(returnstr);

					if (ChangeDispDataClearFlag) {
						ChangeDispDataClearFlag = false;
						listItem.clear();
						objsPersonnel.clear();
					}
					// Example: after loading page 2 when TotalPage is 5, the title ends in "2/5".
					mLvtitle.setText(getString(R.string.gsDeptPeopleList)
							+ "\t\t\t\t\t\t\t\t" + pageIndex + "/" + endPageNo);
					// objsPersonnel and listItem grow in step, so list position n (after the
					// header) maps to objsPersonnel index n-1 in the click handler.
					objsPersonnel.addAll(objs);
					StringBuffer itemTitle, itemText;
					for (int i = 0; i < objs.size(); i++) {
						PersonnelInfodata ob = objs.get(i);
						itemTitle = new StringBuffer();
						// Name parts that are null are skipped; with only a last name, the title
						// starts with a space.
						if (ob.getFirstNameString() != null) {
							itemTitle.append(ob.getFirstNameString());
						}
						if (ob.getLastNameString() != null) {
							itemTitle.append(" " + ob.getLastNameString());
						}
						itemText = new StringBuffer();
						if (ob.getPersonnelCodeString() != null) {
							itemText.append(ob.getPersonnelCodeString());
						}
						if (ob.getGenderString() != null) {
							itemText.append("  " + ob.getGenderString());
						}

						if (ob.getCardNoString() != null) {
							itemText.append(" " + ob.getCardNoString());
						}

						HashMap<String, Object> map = new HashMap<String, Object>();
						// Every row shows the same icon.
						map.put("ItemImage", R.drawable.user_m);
						map.put("ItemTitle", itemTitle);
						map.put("ItemText", itemText);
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
				// Shows no dialog once the activity is closing.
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
										// The only button sends the user to the login screen and
										// closes this list.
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
		/**
		 * handler receives the result; vtId picks the service call, 1 for department only and 2
		 * for department plus name.
		 */
		public Handler handler;
		public int vtId;

		public SearchQueryThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Builds a timestamped, digest-signed request for page pageIndex, calls the service and
		 * reports to the handler. The two branches differ only in the method name and the extra
		 * PersonnelName parameter.
		 */
		public void callWeb() {
			SoapSerializationEnvelope envelope = null;
			String methodName;
			String[] paramNames;
			Object[] paramVals;
			String validcodestring = null, timestampstring = null;

			if (vtId == 1) {
				methodName = "GetPersonCardInfosByDeptID";
				Date day = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// Timestamp as 14 digits, from year down to seconds, in the device's local time.
				timestampstring = formatter.format(day);
				try {
					// ValidCode is the MD5 digest of the timestamp followed by the stored
					// password; if hashing throws, the value stays null and is still sent.
					validcodestring = MD5util.getStringMD5String(timestampstring
							+ globaldata.gPasswardString);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// pageIndex is read when the thread runs; each caller sets it before starting the
				// thread.
				String pageIdxString = Integer.toString(pageIndex);
				paramNames = new String[] { "AppKey", "TimeStamp", "DeptID",
						"IncludeSubDept", "IsReturnPhoto", "PageIdx",
						"NumPerPage", "ValidCode" }; // 参数
				// AppKey is the logged-in user name; IncludeSubDept and IsReturnPhoto are sent as
				// "0", and 40 rows are requested per page.
				paramVals = new Object[] { globaldata.gUserNameString,
						timestampstring,
						globaldata.gsDeptidToPersonnelListString, "0", "0",
						pageIdxString, "40", validcodestring }; // 参数值

				WebserviceUtiler webServicesUtils = new WebserviceUtiler(
						"http://tempuri.org/", methodName,
						globaldata.webServerURLString, paramNames, paramVals);
				try {
					// If this call throws, envelope stays null and the getResponse call below
					// throws a NullPointerException, which the catch turns into message 3.
					envelope = webServicesUtils.getWebServicesReturner();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				try {
					// A null response sends message 2; otherwise the whole body object is sent as
					// text, for the handler to cut down and parse.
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
					// Any exception here, including a failed cast of bodyIn, is reported as
					// message 3, which brings up the connection-failed dialog.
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
				// Same request as above plus PersonnelName, read from searchPersonnelNameStr when
				// the thread runs.
				methodName = "GetPersonCardInfosByDeptID2";
				Date day = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				timestampstring = formatter.format(day);
				try {
					validcodestring = MD5util.getStringMD5String(timestampstring
							+ globaldata.gPasswardString);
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

		/**
		 * A Thread can be started only once, so callers create a new SearchQueryThread for every
		 * fetch.
		 */
		public void dostart(int valType) {
			this.vtId = valType;
			this.start();
		}
	}

	/**
	 * This class contains all personnel information. It's use a XML parser to
	 * obtain the information needed, automatically returns an <<ArrayList>>
	 * and the personnelInfodatasArr.
	 */
	public static class SAXXmlService extends DefaultHandler {
		/**
		 * Record being built; null between Item elements.
		 */
		private PersonnelInfodata personnelInfodata = null;

		/**
		 * Element whose text is being collected; null after any end tag, so text between closing
		 * tags is ignored.
		 */
		private String currentTag = null;

		private StringBuffer soapResults;// custom an variable to obtain
											// soapObject data

		private static ArrayList<PersonnelInfodata> personnelInfodatasArr;

		public int errcode;

		/**
		 * It converts the information achieved in the XML to an
		 * arraylist<<PersonnelInfodata>> structure that users can handle depending on
		 * their convenience.
		 * 
		 * @param personnelXMLData
		 * @return personnelInfodatasArr
		 * @throws Exception
		 */
		public static ArrayList<PersonnelInfodata> getPersonnelInfos(
				String personnelXMLData) throws Exception {

			// instance of a SAXParser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// It needs to create a SAXParser to read the file.
			SAXParser parser = spf.newSAXParser();

			SAXXmlService SAXEventXmlhandler = new SAXXmlService();

			// convert the XML in data InputStream
			InputStream isstream = globaldata
					.readXmlInputStream(personnelXMLData);

			// Assign and manipulate the XML file with the parser.
			parser.parse(isstream, SAXEventXmlhandler);
			// Returns the static list that startDocument created for this parse; a later parse
			// assigns a new list, so this one is not changed by it.
			return personnelInfodatasArr;

		}

		/**
		 * startDocument() is an abstract method of the DefaultHandler class.
		 * This method is invoked whenever the program detects the starting of
		 * the XML document.
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			// A new list per document, so each call returns only the Items of its own response.
			personnelInfodatasArr = new ArrayList<PersonnelInfodata>();

		}

		/**
		 * startElement() method receive an element name as a parameter that is a
		 * fundamental part in the parsing.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Each Item element starts a new record; every element, Item included, becomes the
			// current tag with an empty text buffer.
			if (localName.equals("Item")) {
				// a new item starts, create it.
				personnelInfodata = new PersonnelInfodata();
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
			// Only the first end tag after a start finds currentTag set; enclosing end tags such
			// as Item's see null and assign nothing.
			if (currentTag != null) {// there are information

				String textTemp = soapResults.toString();// The return its
															// values to a
															// string

				if ("ErrCode".equalsIgnoreCase(currentTag)) {
					// A non-numeric ErrCode or TotalPage throws NumberFormatException out of the
					// parse, which the activity's handler catches and prints.
					errcode = Integer.parseInt(textTemp);
				} else if ("TotalPage".equalsIgnoreCase(currentTag)) {
					// Overwrites the activity's shared page count and shows load-more only while
					// pages remain; for example, TotalPage 4 enables it on page 1 and disables it
					// on page 4.
					endPageNo = Integer.parseInt(textTemp);
					if (endPageNo > pageIndex)
						mPullDownView.setMore(true);
					else
						mPullDownView.setMore(false);
				}

				else if ("PersonnelID".equalsIgnoreCase(currentTag)) {
					// The record fields assume an enclosing Item has started; a field tag outside
					// any Item finds personnelInfodata null.
					personnelInfodata.setPersonnelIDString(textTemp);
				} else if ("Name".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setNameString(textTemp);
				} else if ("DeptID".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDeptIDString(textTemp);
				} else if ("DeptName".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDeptNameString(textTemp);
				} else if ("GroupID".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setGroupIDString(textTemp);
				} else if ("GroupName".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setGroupNameString(textTemp);
				} else if ("LastName".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setLastNameString(textTemp);
				} else if ("FirstName".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setFirstNameString(textTemp);
				} else if ("PersonnelCode".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setPersonnelCodeString(textTemp);
				} else if ("Gender".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setGenderString(textTemp);
				} else if ("IDCard".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIdCardString(textTemp);
				} else if ("Birthday".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setBirthdayString(textTemp);
				} else if ("Marriage".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setMarriageString(textTemp);
				} else if ("Nativeplace".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setNativeplaceString(textTemp);
				} else if ("Nation".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setNationString(textTemp);
				} else if ("AccessionDate".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setAccessionDateString(textTemp);
				} else if ("DimissionDate".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDimissionDateString(textTemp);
				} else if ("Duty".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDutyString(textTemp);
				} else if ("Diploma".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDiplomaString(textTemp);
				} else if ("School".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setSchoolString(textTemp);
				} else if ("Speciality".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setSpecialityString(textTemp);
				} else if ("Address".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setAddressString(textTemp);
				} else if ("Phone".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setPhoneString(textTemp);
				} else if ("Email".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setEmailString(textTemp);
				} else if ("Remark".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setRemarkString(textTemp);
				} else if ("FloorNumber".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setFloorNumberString(textTemp);
				} else if ("HasPhoto".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setHasPhotoString(textTemp);
				} else if ("Photo".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setPhotoString(textTemp);
				} else if ("IsLose".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsLoseString(textTemp);
				} else if ("IsStop".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsStopString(textTemp);
				} else if ("Balance".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setBalanceString(textTemp);
				} else if ("CardNo".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setCardNoString(textTemp);
				} else if ("EndTime".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setEndTimeString(textTemp);
				} else if ("AreaID".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setAreaIDString(textTemp);
				} else if ("AreaName".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setAreaNameString(textTemp);
				} else if ("CardPINID".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setCardPINIDString(textTemp);
				} else if ("IsTemp".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsTempString(textTemp);
				} else if ("IsSpecial".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsSpecialString(textTemp);
				} else if ("IsFirst".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsFirstString(textTemp);
				} else if ("IsArea".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsAreaString(textTemp);
				} else if ("Deactivate".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDeactivateString(textTemp);
				} else if ("DeactivateDays".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setDeactivateDaysString(textTemp);
				} else if ("LastCardEVTime".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setLastCardEVTimeString(textTemp);
				} else if ("CardPIN".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setCardPINString(textTemp);
				} else if ("SuperCardPIN".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setPersonnelPINString(textTemp);
				} else if ("TempCardStartTime".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setTempCardStartTimeString(textTemp);
				} else if ("TempCardEndTime".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setTempCardEndTimeString(textTemp);
				} else if ("CustomID".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setCustomIDString(textTemp);
				} else if ("IsVisitor".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setIsVisitorString(textTemp);
				} else if ("MeetingPerson".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setMeetingPersonString(textTemp);
				} else if ("Purpose".equalsIgnoreCase(currentTag)) {
					personnelInfodata.setPurposeString(textTemp);
				}

			}
			// Once the file is assigned, it can add to the list and clean the
			// elements for the next item.

			soapResults = null;
			currentTag = null;

			// Closing an Item adds the finished record to the list.
			if (localName.equals("Item")) {

				personnelInfodatasArr.add(personnelInfodata);// if it is the end

				personnelInfodata = null;
			}

		}

		/**
		 * Collects the text content of the current element.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text can arrive in several chunks for one element, so each chunk is appended to the
			// buffer.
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
