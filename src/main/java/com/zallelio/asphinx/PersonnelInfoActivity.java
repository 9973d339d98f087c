/*
 * Shows one personnel record kept in globaldata.gSelectPersonnelInfoDetail and lets the user add,
 * edit or delete it through SOAP calls, with spinners for gender, department and group. init fills
 * the form with either a fresh blank record or the selected one, then always starts a GetGroups
 * request. Modify unlocks the fields, Apply sends PersonOperations as a modify or an add, and
 * Delete sends DeletePersonInfo after a confirmation dialog. Each request runs on a new
 * SearchQueryThread, which posts the stringified SOAP body (what 1) or a failure (what 3) to
 * QueryReturnHandler on the UI thread. The handler parses the body with SAXXmlService and uses the
 * mDeteleBoolean, mModifyBoolean and mAddBoolean flags to tell which request answered; it fills
 * the group spinner only when none of them is set. The global detail object is read to build
 * requests and is written by the spinner listeners, the date picker and the parser.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.GroupListdata;
import com.zallelio.xmldata.PersonnelInfodata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen state is split between these fields and globaldata; the operation flags and
 * isLoadFlagBoolean are read and written only on the UI thread, by click listeners and
 * QueryReturnHandler, while the worker thread sees only its own vtId.
 */
public class PersonnelInfoActivity extends Activity {
	private EditText mFirstnameEditText;
	private EditText mLastnameEditText;
	private EditText mIdCardEditText;
	private EditText mTelPhoneEditText;
	private EditText mbodayDateEditText;
	private Spinner mPersonnelSexSpinner;
	private Spinner mPersonnelDeptSpinner;
	private Spinner mPersonnelGroupSpinner;
	private Button mCancelButton;
	private Button mModifyButton;
	private Button mDeteleButton;
	private Button mApplyButton;
	private EditText mPersonnelIDEditText;
	private TextView  mInfoStatue;
	/**
	 * Group records from the last GetGroups reply that had at least one Item; their order matches
	 * mGroup, so SpinnerGroupSelectedListener can turn a spinner position back into a group ID.
	 */
	private ArrayList<GroupListdata> objsGroups; 
	private ArrayList<String> mGroup;
	/**
	 * Gender labels from the gsGender_ArrayString resource; spinner position n writes mSex[n] into
	 * the global detail, and init selects positions 0 to 2 by the stored gender, so the indices
	 * must keep the resource order.
	 */
	private String[] mSex;
	private ArrayAdapter<String>	grouparrAdapter;
	/**
	 * These flags mark which request is pending, so QueryReturnHandler can tell a modify, delete
	 * or add reply apart from the group-list reply; the group spinner is filled only when none of
	 * them is set.
	 */
	private Boolean mModifyBoolean=false;
	private Boolean mDeteleBoolean=false;
	private Boolean mAddBoolean=false;
	private ProgressBar mSearchProgressBar;
	private Handler mHandler = new Handler();  
	/**
	 * True while a request thread is running. Delete and Apply do nothing while it is set, and
	 * QueryReturnHandler clears it on every message it receives.
	 */
	private Boolean isLoadFlagBoolean = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel_info);
		// mSex is loaded first, then the views, listeners and init in this order, because the
		// listeners and init dereference the view fields and init builds the gender adapter from
		// mSex.
		mSex = getResources().getStringArray(R.array.gsGender_ArrayString);
		findViewById();
        setListener();
        init();
	}
	/**
	 * Caches every view. This no-argument method does not hide Activity.findViewById(int), so the
	 * calls inside it reach the framework lookup.
	 */
	private void findViewById() {
		mInfoStatue = (TextView)findViewById(R.id.tw_infostatue);
		mCancelButton = (Button)findViewById(R.id.uCancel);
		mSearchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		mModifyButton = (Button)findViewById(R.id.bt_modify);
		mDeteleButton = (Button)findViewById(R.id.bt_detele);
		mApplyButton = (Button)findViewById(R.id.bt_apply);	
		mPersonnelIDEditText =(EditText)findViewById(R.id.et_personnelID);
		mFirstnameEditText =(EditText)findViewById(R.id.et_firstname);
		mLastnameEditText =(EditText)findViewById(R.id.et_lastname);
		mIdCardEditText =(EditText)findViewById(R.id.et_cardNO);
		mTelPhoneEditText =(EditText)findViewById(R.id.et_telphoneNo);
		mbodayDateEditText =(EditText)findViewById(R.id.et_bodaydate);
		// TYPE_NULL keeps the soft keyboard from opening, so the birthday is set only through the
		// date picker that this field's click listener opens.
		mbodayDateEditText.setInputType(InputType.TYPE_NULL); 
		mPersonnelSexSpinner	= (Spinner)findViewById(R.id.spinnerSex);
		mPersonnelDeptSpinner	= (Spinner)findViewById(R.id.spinnerDept);
		mPersonnelGroupSpinner	= (Spinner)findViewById(R.id.spinnerGroup);		
	}
	/**
	 * Wires up the four buttons and the birthday field. The buttons set the state flags that
	 * QueryReturnHandler later reads to interpret each reply.
	 */
	private void setListener() {
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
 				
				finish();
				
			}
		});
		//修改
		mModifyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
 				// Unlocks every editable field and spinner. Delete is disabled and Apply enabled
 				// while editing, and the flags below make the next Apply send a PersonOperations
 				// modify (Type "2") instead of an add.
 				mFirstnameEditText.setCursorVisible(true);
				mFirstnameEditText.setFocusable(true);
				mFirstnameEditText.setFocusableInTouchMode(true);
				mFirstnameEditText.setEnabled(true);
				mLastnameEditText.setCursorVisible(true);
				mLastnameEditText.setFocusable(true);
				mLastnameEditText.setFocusableInTouchMode(true);
				mLastnameEditText.setEnabled(true);
				mIdCardEditText.setCursorVisible(true);
				mIdCardEditText.setFocusable(true);
				mIdCardEditText.setFocusableInTouchMode(true);
				mIdCardEditText.setEnabled(true);
				mTelPhoneEditText.setCursorVisible(true);
				mTelPhoneEditText.setFocusable(true);
				mTelPhoneEditText.setFocusableInTouchMode(true);
				mTelPhoneEditText.setEnabled(true);
				mbodayDateEditText.setCursorVisible(true);
				mbodayDateEditText.setFocusable(true);
				mbodayDateEditText.setFocusableInTouchMode(true);
				mbodayDateEditText.setEnabled(true);
	
				mPersonnelSexSpinner.setFocusable(true);
				mPersonnelSexSpinner.setFocusableInTouchMode(true);
				mPersonnelSexSpinner.setEnabled(true);
				mPersonnelDeptSpinner.setFocusable(true);
				mPersonnelDeptSpinner.setFocusableInTouchMode(true);
				mPersonnelDeptSpinner.setEnabled(true);
				mPersonnelGroupSpinner.setFocusable(true);
				mPersonnelGroupSpinner.setFocusableInTouchMode(true);
				mPersonnelGroupSpinner.setEnabled(true);
												
				mDeteleButton.setEnabled(false);
				mApplyButton.setEnabled(true);
				mModifyBoolean =true;
				mAddBoolean =false;
			}
		});
		//删除
		mDeteleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Ignored while a request is running, so a second delete cannot start while a
				// reply is still pending.
				if(!isLoadFlagBoolean)
				{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(PersonnelInfoActivity.this);
					builder.setTitle(getString(R.string.gsTitleRemovePeoper));
					builder.setMessage(getString(R.string.gsRemovePeoper));
					builder.setPositiveButton(getString(R.string.gsDone), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								// The flag and busy state are set before the thread starts, so by
								// the time the reply reaches the UI thread the handler already
								// sees mDeteleBoolean.
								mDeteleBoolean = true;
								isLoadFlagBoolean =true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								// vtId 2 makes callWeb send DeletePersonInfo with the global
								// detail's PersonnelID.
								new SearchQueryThread(QueryReturnHandler).dostart(2);
								dialog.dismiss();
 						}
					});
					builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
						}
					});
					builder.create().show();
					
				}
			}
		});

		//应用
		mApplyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same busy guard as Delete, so one Apply tap starts at most one request.
				if(!isLoadFlagBoolean)
				{
					isLoadFlagBoolean =true;
					mSearchProgressBar.setVisibility(View.VISIBLE);
					// mModifyBoolean is set by the Modify button and is not cleared by a failed
					// modify reply, so Apply keeps resending the modify. Otherwise the record is
					// added with vtId 4, which callWeb sends as PersonOperations Type "1".
					if(mModifyBoolean)
					   new SearchQueryThread(QueryReturnHandler).dostart(3);
					else
					{//增加
						mAddBoolean=true;
						new SearchQueryThread(QueryReturnHandler).dostart(4);
					}
				}
				
			}
		});
		
		//选择生日
		mbodayDateEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A final array so the listener below can write the three pieces; a new one is
				// made on every click.
				final String[] arrStrings = new String[3];
				  // The picker opens on today's date, not on the value already in the field.
				  Calendar calendar = Calendar.getInstance();
				  int year = calendar.get(Calendar.YEAR);
				  int month = calendar.get(Calendar.MONTH);
				  int day = calendar.get(Calendar.DAY_OF_MONTH);
		   
		        
		        DatePickerDialog dialog  = new DatePickerDialog(PersonnelInfoActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {  
		            @Override  
		            public void onDateSet(DatePicker view, int year, int month, int day) {  
		            	// DatePicker months are zero-based. A month index of 2 becomes 3 and is
		            	// padded to "03-", and day 5 becomes "05", giving the yyyy-MM-dd text that
		            	// requests send as Birthday.
		            	month++;
		            	arrStrings[0] = year + "-"; 
		            	if(month<10)
		            	  arrStrings[1] = "0" + month + "-"; 
		            	else
		            	  arrStrings[1] = month+ "-"; 
		            	if(day<10)
		            	  arrStrings[2] = "0" + day; 
		            	else
		            	  arrStrings[2] = day + ""; 
		            	String strDate = arrStrings[0] + arrStrings[1] + arrStrings[2];
		            	mbodayDateEditText.setText(strDate);

		                // Also stored in the global detail, although SetPersonOperations reads
		                // Birthday from this EditText's text.
		                globaldata.gSelectPersonnelInfoDetail.setBirthdayString(strDate);
		                mbodayDateEditText.setFocusable(false);
		                
		            }  
		        }, year, month, day);  
		    	dialog.setTitle(getString(R.string.gsSelectDate));
		        // Caps selectable dates at the current time, so no future birthday can be picked.
		        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());  
		        dialog.show();  
			}
		});

	}
	/**
	 * Created with the activity on the UI thread, so messages from SearchQueryThread are handled
	 * on the main thread, where views may be touched. what 1 carries the SOAP body under the key
	 * "message"; what 3 means no response or an exception in the worker.
	 */
	Handler QueryReturnHandler = new Handler(){  
		  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);
    		// Cleared before any branch, including early returns and failures, so Delete and Apply
    		// become usable again after every reply.
    		isLoadFlagBoolean = false;
    		mSearchProgressBar.setVisibility(View.INVISIBLE);
    		String backResultInfo;
    		String resultBodyInfo;
            switch (msg.what) {  
            case 1:  
                backResultInfo = msg.getData().getString("message");  
                // Keeps the text between the first '=' and the last ';' of the SoapObject string.
                // For a body shaped like R{Result=<x/>; } this yields <x/>, which is the XML the
                // parser receives.
                resultBodyInfo = backResultInfo.substring(backResultInfo.indexOf("=")+1, backResultInfo.lastIndexOf(";"));
        		try {
        			// Parsing also copies any PersonnelID element straight into the global detail
        			// and sets the static SAXXmlService.errcode.
        			ArrayList<GroupListdata> objs = SAXXmlService.getGroupListInfos(resultBodyInfo);
        			// An empty result leaves the previous list in place, so a reply without Item
        			// elements keeps the groups loaded earlier.
        			if (objs.size() > 0) objsGroups = objs;
        			// An errcode of 0 is treated as success. errcode is assigned only when an
        			// ErrCode element is parsed, so a reply without one keeps the value from an
        			// earlier parse, which starts at -1.
        			if(SAXXmlService.errcode==0)
        			{
	        			if(mDeteleBoolean)
	        			{
	        				mDeteleBoolean = false;
	        				mInfoStatue.setText(getString(R.string.gsDeleteSuccess));
	        				// A deleted record is shown with ID -1, the same marker init gives an
	        				// unsaved new record.
	        				mPersonnelIDEditText.setText("-1");
	        				globaldata.gSelectPersonnelInfoDetail.setPersonnelIDString("-1");
	        				return;
	        			}
	        			if(mModifyBoolean)
	        			{
	        				// Clears the modify flag and locks the form again. Delete becomes
	        				// available and Apply stays disabled until Modify is pressed.
	        				mModifyBoolean =false;
    		                Toast.makeText(PersonnelInfoActivity.this,  
    		                		getString(R.string.gsModifySuccess), Toast.LENGTH_SHORT).show();
    		                closeEdit();
                            	mApplyButton.setEnabled(false);
                            	mDeteleButton.setEnabled(true);
                            	
	        				return;
	        			}
	        			if(mAddBoolean)
	        			{
	        				mAddBoolean=false;
	        				// Clearing gAddPersonnelBoolean makes a later launch of this screen
	        				// treat the record as existing instead of building a blank one.
	        				globaldata.gAddPersonnelBoolean = false;
    		                Toast.makeText(PersonnelInfoActivity.this,  
        		                		getString(R.string.gsAddSuccess), Toast.LENGTH_SHORT).show();
                            mApplyButton.setEnabled(false);
                            mModifyButton.setEnabled(true);
                            mDeteleButton.setEnabled(true);
                            // Shows the ID that the parser copied from the reply's PersonnelID
                            // element into the global detail.
                            mPersonnelIDEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString());
                            	closeEdit();
	        				return;
	        			}
        			}
        			else
        			{
        				// On failure the delete and add flags are cleared, but mModifyBoolean
        				// stays set and the form stays editable, so the user can correct fields
        				// and press Apply to retry the modify; after a failed add, Apply sends the
        				// add again.
        				if(mDeteleBoolean)
	        			{
	        				mDeteleBoolean = false;
	        				mInfoStatue.setText(getString(R.string.gsDeleteFailed));
	        			   return;
	        			}
	        			if(mModifyBoolean)
	        			{
    		                Toast.makeText(PersonnelInfoActivity.this,  
    		                		getString(R.string.gsModifyFailed), Toast.LENGTH_SHORT).show();
	        				return;
	        			}
	        			if(mAddBoolean)
	        			{
	        				mAddBoolean=false;
    		                Toast.makeText(PersonnelInfoActivity.this,  
          		                getString(R.string.gsAddFailed), Toast.LENGTH_SHORT).show();
	        				return;
	        			}
        			}
        			
        			// Reached only when no operation flag is set, that is, for the GetGroups reply
        			// started by init, whatever errcode it carried.
        			if(objsGroups!=null && objsGroups.size()>0)
                    {
        				// The group whose ID matches the global detail's GroupID is preselected.
        				// With several matches the last one wins, and with none the spinner keeps
        				// position 0; a new record starts with GroupID "0".
        				String defaultSelectItem = globaldata.gSelectPersonnelInfoDetail.getGroupIDString();
            			for(int i=0;i<objsGroups.size();i++)
            			{
            				// Names are appended, not replaced, and must stay in objsGroups order,
            				// because SpinnerGroupSelectedListener indexes objsGroups with the
            				// spinner position.
            				mGroup.add(objsGroups.get(i).getGroupNameString());
            				
            				if(defaultSelectItem.equals(objsGroups.get(i).getGroupIDString()))
            				{
            					mPersonnelGroupSpinner.setSelection(i);
            				}
            				
            			}
            			// The adapter wraps mGroup directly, so it only needs to be notified once
            			// the list has grown.
            			grouparrAdapter.notifyDataSetChanged();
                    }

					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case 2:  
            	break;
            case 3:
                // Skips the dialog when the activity is already finishing, because a dialog cannot
                // be shown on a window that is being torn down.
                if(isFinishing())
                	break;
                // Every request that returns no response or throws ends in this dialog. Its one
                // button opens LoginActivity and closes this screen.
                new AlertDialog.Builder(PersonnelInfoActivity.this).setTitle(getString(R.string.gsPrompt)).setMessage(
                        getString(R.string.gsConnectFailed))
                        .setNeutralButton(getString(R.string.ucancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	PersonnelInfoActivity.this.startActivity(new Intent(PersonnelInfoActivity.this, LoginActivity.class));
                              	PersonnelInfoActivity.this.finish();
                                dialog.dismiss();
                            }
                        }).show();
            	break;
            }  
              
        }  

    }; 

	/**
	 * Sets the form up in one of two modes chosen by globaldata.gAddPersonnelBoolean, builds the
	 * three spinner adapters, and finally starts the group request. Both modes leave the ID field
	 * unfocusable and shown without a background.
	 */
	private void init() {
		objsGroups =  new ArrayList<GroupListdata>();
		mPersonnelIDEditText.setCursorVisible(false);
		mPersonnelIDEditText.setFocusable(false);
		mPersonnelIDEditText.setFocusableInTouchMode(false); 
		mPersonnelIDEditText.setBackgroundColor(Color.TRANSPARENT);
		// Add mode replaces the global detail with a blank record: ID "-1", the department from
		// gAddPersonnelDeptid, GroupID "0", "0" for the flag fields and a fixed default for the
		// three dates.
		if(globaldata.gAddPersonnelBoolean)//添加人员
		{
			globaldata.gSelectPersonnelInfoDetail = new PersonnelInfodata();
			globaldata.gSelectPersonnelInfoDetail.setPersonnelIDString("-1");
			globaldata.gSelectPersonnelInfoDetail.setDeptIDString(Integer.toString(globaldata.gAddPersonnelDeptid));
			globaldata.gSelectPersonnelInfoDetail.setNameString("");
			globaldata.gSelectPersonnelInfoDetail.setDeptNameString("");
			globaldata.gSelectPersonnelInfoDetail.setGroupIDString("0");
			globaldata.gSelectPersonnelInfoDetail.setGroupNameString("");
			globaldata.gSelectPersonnelInfoDetail.setGenderString("");
			globaldata.gSelectPersonnelInfoDetail.setIdCardString("");
			globaldata.gSelectPersonnelInfoDetail.setBirthdayString("1990-01-01");
			globaldata.gSelectPersonnelInfoDetail.setPersonnelCodeString("");
			globaldata.gSelectPersonnelInfoDetail.setFirstNameString("");
			globaldata.gSelectPersonnelInfoDetail.setLastNameString("");
			globaldata.gSelectPersonnelInfoDetail.setMarriageString("0");
			globaldata.gSelectPersonnelInfoDetail.setNativeplaceString("");
			globaldata.gSelectPersonnelInfoDetail.setNationString("");
			globaldata.gSelectPersonnelInfoDetail.setAccessionDateString("1990-01-01");
			globaldata.gSelectPersonnelInfoDetail.setDimissionDateString("1990-01-01");
			
			globaldata.gSelectPersonnelInfoDetail.setDutyString("");
			globaldata.gSelectPersonnelInfoDetail.setDiplomaString(""); 
			globaldata.gSelectPersonnelInfoDetail.setSchoolString("");
			globaldata.gSelectPersonnelInfoDetail.setSpecialityString("");
			globaldata.gSelectPersonnelInfoDetail.setPhoneString("");
			globaldata.gSelectPersonnelInfoDetail.setAddressString("");
			globaldata.gSelectPersonnelInfoDetail.setEmailString("");
			globaldata.gSelectPersonnelInfoDetail.setRemarkString("");
			globaldata.gSelectPersonnelInfoDetail.setFloorNumberString("0");
			globaldata.gSelectPersonnelInfoDetail.setHasPhotoString("0");
			globaldata.gSelectPersonnelInfoDetail.setPhotoString("0");
			globaldata.gSelectPersonnelInfoDetail.setIsLoseString("0");
			globaldata.gSelectPersonnelInfoDetail.setIsStopString("0");
			globaldata.gSelectPersonnelInfoDetail.setIsVisitorString("0");
			globaldata.gSelectPersonnelInfoDetail.setPurposeString("");
			globaldata.gSelectPersonnelInfoDetail.setMeetingPersonString("");
			globaldata.gSelectPersonnelInfoDetail.setCardNoString("0");

			mPersonnelIDEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString());
			mFirstnameEditText.setText(globaldata.gSelectPersonnelInfoDetail.getFirstNameString());
			mLastnameEditText.setText(globaldata.gSelectPersonnelInfoDetail.getLastNameString());
			mIdCardEditText.setText(globaldata.gSelectPersonnelInfoDetail.getIdCardString()); 
			mTelPhoneEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPhoneString());
			mbodayDateEditText.setText(globaldata.gSelectPersonnelInfoDetail.getBirthdayString());

		
			//设置性别选择项。
			ArrayAdapter<String>		sexarrAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					mSex);
			// 为适配器设置下拉列表下拉时的菜单样式。
			sexarrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelSexSpinner.setAdapter(sexarrAdapter);  
			// Android also reports the starting selection to these listeners once a spinner with
			// items is laid out, so the global detail picks up the gender, group and department at
			// their initial positions.
			mPersonnelSexSpinner.setOnItemSelectedListener(new SpinnerSexSelectedListener());
			mPersonnelSexSpinner.setVisibility(View.VISIBLE);
			 
			// 使用数组形式操作
			mGroup  = new ArrayList<String>();
			 grouparrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mGroup);
			// 为适配器设置下拉列表下拉时的菜单样式。
			grouparrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelGroupSpinner.setAdapter(grouparrAdapter);  
			mPersonnelGroupSpinner.setOnItemSelectedListener(new SpinnerGroupSelectedListener());
			mPersonnelGroupSpinner.setVisibility(View.VISIBLE);
			 
			// 使用数组形式操作 部门
			ArrayList<String> mDept  = new ArrayList<String>();
			// Position of the department whose ID matches the record's DeptID: 0 when none matches
			// or the list is empty, and the last match when several do. mDept is built in
			// gsDeptmentListdatas order so that SpinnerDeptSelectedListener can index that list by
			// position.
			int defaultSelectItem =0;
			String defaultDeptID = globaldata.gSelectPersonnelInfoDetail.getDeptIDString();
			if(globaldata.gsDeptmentListdatas!=null && globaldata.gsDeptmentListdatas.size()>0)
            {
				for(int i=0;i<globaldata.gsDeptmentListdatas.size();i++)
				{
					mDept.add(globaldata.gsDeptmentListdatas.get(i).getDeptNameString());
					if(defaultDeptID.equals(globaldata.gsDeptmentListdatas.get(i).getDeptIDString()))
						defaultSelectItem = i;
				}
            }
			
			ArrayAdapter<String>	deptarrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mDept);
			// 为适配器设置下拉列表下拉时的菜单样式。
			deptarrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelDeptSpinner.setAdapter(deptarrAdapter);  
			mPersonnelDeptSpinner.setSelection(defaultSelectItem);
			mPersonnelDeptSpinner.setOnItemSelectedListener(new SpinnerDeptSelectedListener());
			mPersonnelDeptSpinner.setVisibility(View.VISIBLE);
			
			// A new record cannot be modified or deleted until an add succeeds; Apply is the only
			// action, and with mModifyBoolean false it sends an add.
			mModifyButton.setEnabled(false);
			mDeteleButton.setEnabled(false);
			
		}
		else
		{

			// Existing-record mode: fields start read-only and are unlocked only by the Modify
			// button.
			mFirstnameEditText.setCursorVisible(false);
			mFirstnameEditText.setFocusable(false);
			mFirstnameEditText.setFocusableInTouchMode(false);
			mLastnameEditText.setCursorVisible(false);
			mLastnameEditText.setFocusable(false);
			mLastnameEditText.setFocusableInTouchMode(false);
			mIdCardEditText.setCursorVisible(false);
			mIdCardEditText.setFocusable(false);
			mIdCardEditText.setFocusableInTouchMode(false);
			mTelPhoneEditText.setCursorVisible(false);
			mTelPhoneEditText.setFocusable(false);
			mTelPhoneEditText.setFocusableInTouchMode(false);
			mbodayDateEditText.setCursorVisible(false);
			mbodayDateEditText.setFocusable(false);
			mbodayDateEditText.setFocusableInTouchMode(false);
			
			mPersonnelIDEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString());
			mFirstnameEditText.setText(globaldata.gSelectPersonnelInfoDetail.getFirstNameString());
			mLastnameEditText.setText(globaldata.gSelectPersonnelInfoDetail.getLastNameString());
			mIdCardEditText.setText(globaldata.gSelectPersonnelInfoDetail.getIdCardString()); 
			mTelPhoneEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPhoneString());
			mbodayDateEditText.setText(globaldata.gSelectPersonnelInfoDetail.getBirthdayString());

			// The record's boolean fields arrive as "True" or other text and are normalised to "1"
			// or "0", the form that SetPersonOperations sends back.
			if(globaldata.gSelectPersonnelInfoDetail.getHasPhotoString().equals("True"))
				globaldata.gSelectPersonnelInfoDetail.setHasPhotoString("1");
			else
				globaldata.gSelectPersonnelInfoDetail.setHasPhotoString("0");
			if(globaldata.gSelectPersonnelInfoDetail.getIsLoseString().equals("True"))
				globaldata.gSelectPersonnelInfoDetail.setIsLoseString("1");
			else
				globaldata.gSelectPersonnelInfoDetail.setIsLoseString("0");
			if(globaldata.gSelectPersonnelInfoDetail.getIsStopString().equals("True"))
				globaldata.gSelectPersonnelInfoDetail.setIsStopString("1");
			else
				globaldata.gSelectPersonnelInfoDetail.setIsStopString("0");
			// Only Marriage is guarded: if reading or comparing it throws, it falls back to "0".
			try
			{
				if(globaldata.gSelectPersonnelInfoDetail.getMarriageString().equals("True"))
					globaldata.gSelectPersonnelInfoDetail.setMarriageString("1");
				else
					globaldata.gSelectPersonnelInfoDetail.setMarriageString("0");
			}
        	catch (Exception e) {
        		globaldata.gSelectPersonnelInfoDetail.setMarriageString("0");
			}
			 
			if(globaldata.gSelectPersonnelInfoDetail.getIsVisitorString().equals("True"))
				globaldata.gSelectPersonnelInfoDetail.setIsVisitorString("1");
			else
				globaldata.gSelectPersonnelInfoDetail.setIsVisitorString("0");
			// Empty dates are replaced with the same fixed default used for new records, before
			// any request is built from them.
			if(globaldata.gSelectPersonnelInfoDetail.getBirthdayString().equals(""))
				globaldata.gSelectPersonnelInfoDetail.setBirthdayString("1990-01-01");
			if(globaldata.gSelectPersonnelInfoDetail.getAccessionDateString().equals(""))
				globaldata.gSelectPersonnelInfoDetail.setAccessionDateString("1990-01-01");
			if(globaldata.gSelectPersonnelInfoDetail.getDimissionDateString().equals(""))
				globaldata.gSelectPersonnelInfoDetail.setDimissionDateString("1990-01-01");
			
			mPersonnelIDEditText.setEnabled(false);
			mFirstnameEditText.setEnabled(false);
			mLastnameEditText.setEnabled(false);
			mIdCardEditText.setEnabled(false);
			mTelPhoneEditText.setEnabled(false);
			mbodayDateEditText.setEnabled(false);

			mPersonnelSexSpinner.setFocusable(false);
			mPersonnelSexSpinner.setFocusableInTouchMode(false);
			mPersonnelSexSpinner.setEnabled(false);
			mPersonnelDeptSpinner.setFocusable(false);
			mPersonnelDeptSpinner.setFocusableInTouchMode(false);
			mPersonnelDeptSpinner.setEnabled(false);
			mPersonnelGroupSpinner.setFocusable(false);
			mPersonnelGroupSpinner.setFocusableInTouchMode(false);
			mPersonnelGroupSpinner.setEnabled(false);
			
			//设置性别选择项。
			ArrayAdapter<String>		sexarrAdapter	= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					mSex);
			// 为适配器设置下拉列表下拉时的菜单样式。
			sexarrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelSexSpinner.setAdapter(sexarrAdapter);  
			mPersonnelSexSpinner.setOnItemSelectedListener(new SpinnerSexSelectedListener());
			mPersonnelSexSpinner.setVisibility(View.VISIBLE);
			 
			// 使用数组形式操作
			mGroup  = new ArrayList<String>();
			 grouparrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mGroup);
			// 为适配器设置下拉列表下拉时的菜单样式。
			grouparrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelGroupSpinner.setAdapter(grouparrAdapter);  
			mPersonnelGroupSpinner.setOnItemSelectedListener(new SpinnerGroupSelectedListener());
			mPersonnelGroupSpinner.setVisibility(View.VISIBLE);
			 
			// 使用数组形式操作 部门
			ArrayList<String> mDept  = new ArrayList<String>();
			// Same department lookup as in add mode: the last matching position wins, and 0 is
			// used when nothing matches.
			int defaultSelectItem =0;
			String defaultDeptID = globaldata.gSelectPersonnelInfoDetail.getDeptIDString();
			if(globaldata.gsDeptmentListdatas!=null && globaldata.gsDeptmentListdatas.size()>0)
            {
				for(int i=0;i<globaldata.gsDeptmentListdatas.size();i++)
				{
					mDept.add(globaldata.gsDeptmentListdatas.get(i).getDeptNameString());
					if(defaultDeptID.equals(globaldata.gsDeptmentListdatas.get(i).getDeptIDString()))
						defaultSelectItem = i;
				}
            }
			
			ArrayAdapter<String>	deptarrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mDept);
			// 为适配器设置下拉列表下拉时的菜单样式。
			deptarrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			mPersonnelDeptSpinner.setAdapter(deptarrAdapter);  
			mPersonnelDeptSpinner.setSelection(defaultSelectItem);
			mPersonnelDeptSpinner.setOnItemSelectedListener(new SpinnerDeptSelectedListener());
			mPersonnelDeptSpinner.setVisibility(View.VISIBLE);

			// Maps the stored gender to spinner position 2 for "女" or "Female", 1 for "男" or
			// "Male", and 0 otherwise; these positions must match the order of the
			// gsGender_ArrayString entries.
			if(globaldata.gSelectPersonnelInfoDetail.getGenderString()!=null)
			{
				if(globaldata.gSelectPersonnelInfoDetail.getGenderString().equals("女") 
						|| globaldata.gSelectPersonnelInfoDetail.getGenderString().equals("Female") )
					mPersonnelSexSpinner.setSelection(2);
				else if(globaldata.gSelectPersonnelInfoDetail.getGenderString().equals("男")
						|| globaldata.gSelectPersonnelInfoDetail.getGenderString().equals("Male"))
					mPersonnelSexSpinner.setSelection(1);
				else
					mPersonnelSexSpinner.setSelection(0);
			}
			// Apply stays disabled until Modify is pressed.
			mApplyButton.setEnabled(false);

		}

        // setTextColor with a single color applies to every view state, so the text stays black
        // after the fields are disabled.
        mPersonnelIDEditText.setTextColor(Color.BLACK);
        mFirstnameEditText.setTextColor(Color.BLACK);
        mLastnameEditText.setTextColor(Color.BLACK);
        mIdCardEditText.setTextColor(Color.BLACK);
        mbodayDateEditText.setTextColor(Color.BLACK);
        mTelPhoneEditText.setTextColor(Color.BLACK);
        
		// Marks a request as running before it starts, so Delete and Apply are ignored until the
		// group-list reply arrives.
		isLoadFlagBoolean =true;
		mSearchProgressBar.setVisibility(View.VISIBLE);
		new SearchQueryThread(QueryReturnHandler).dostart(1);
        
	}
  
	/**
	 * Returns the form to its read-only state after a successful modify or add. Unlike the unlock
	 * done by Modify, it also disables the ID field.
	 */
	public void closeEdit(){
			mFirstnameEditText.setCursorVisible(false);
			mFirstnameEditText.setFocusable(false);
			mFirstnameEditText.setFocusableInTouchMode(false);
			mLastnameEditText.setCursorVisible(false);
			mLastnameEditText.setFocusable(false);
			mLastnameEditText.setFocusableInTouchMode(false);
			mIdCardEditText.setCursorVisible(false);
			mIdCardEditText.setFocusable(false);
			mIdCardEditText.setFocusableInTouchMode(false);
			mTelPhoneEditText.setCursorVisible(false);
			mTelPhoneEditText.setFocusable(false);
			mTelPhoneEditText.setFocusableInTouchMode(false);
			mbodayDateEditText.setCursorVisible(false);
			mbodayDateEditText.setFocusable(false);
			mbodayDateEditText.setFocusableInTouchMode(false);
			
			mPersonnelIDEditText.setEnabled(false);
			mFirstnameEditText.setEnabled(false);
			mLastnameEditText.setEnabled(false);
			mIdCardEditText.setEnabled(false);
			mTelPhoneEditText.setEnabled(false);
			mbodayDateEditText.setEnabled(false);
			mPersonnelSexSpinner.setFocusable(false);
			mPersonnelSexSpinner.setFocusableInTouchMode(false);
			mPersonnelSexSpinner.setEnabled(false);
			mPersonnelDeptSpinner.setFocusable(false);
			mPersonnelDeptSpinner.setFocusableInTouchMode(false);
			mPersonnelDeptSpinner.setEnabled(false);
			mPersonnelGroupSpinner.setFocusable(false);
			mPersonnelGroupSpinner.setFocusableInTouchMode(false);
			mPersonnelGroupSpinner.setEnabled(false);			
	}
	
	/**
	 * SAX handler for reply bodies. It collects Item elements into group records, sets errcode
	 * from ErrCode, and copies PersonnelID into the global detail. The result list and errcode are
	 * static, so they hold the outcome of the most recent parse.
	 */
	public static class SAXXmlService extends DefaultHandler{
		private static ArrayList<GroupListdata>	groupListdatasArr;
		private StringBuffer			soapResults;
		private GroupListdata	groupListdata						= null;
		private String			currentTag							= null;
		/**
		 * Starts at -1 and is overwritten only by an ErrCode element; getGroupListInfos does not
		 * reset it.
		 */
		public static int errcode = -1;


		/**
		 * 解析xml
		 */
		public static ArrayList<GroupListdata> getGroupListInfos(String xml) throws Exception {
			// Parses the string with a new handler instance and returns the static list that
			// startDocument created, so a list returned earlier is not changed by a later parse.
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();

			SAXXmlService saxxmlinfos = new SAXXmlService();

			sp.parse(globaldata.readXmlInputStream(xml), saxxmlinfos);

			return groupListdatasArr;

		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			// Replaced at the start of each document, so items from one parse never carry into the
			// next.
			groupListdatasArr = new ArrayList<GroupListdata>();

		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Each Item starts a new group record, which GroupID and GroupName fill before
			// endElement adds it to the list.
			if (localName.equals("Item")) {
				groupListdata = new GroupListdata();
			}

			this.currentTag = localName;
			// Text is buffered per element because characters may deliver one element's text in
			// several chunks.
			soapResults = new StringBuffer();

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			// currentTag is null when the closing element contained child elements, such as Item
			// after GroupName, so only leaf elements assign a value.
			if (currentTag != null) {
				String string = soapResults.toString();

				if (ErrCode.equalsIgnoreCase(currentTag)) {
					  // Integer.parseInt throws on non-numeric text, and that exception ends the
					  // whole parse.
					  errcode = Integer.parseInt(string);
				}
				else if (PersonnelID.equalsIgnoreCase(currentTag)) {
					globaldata.gSelectPersonnelInfoDetail.setPersonnelIDString(string);
				} else if (GroupID.equalsIgnoreCase(currentTag)) {
					// groupListdata is non-null only between an Item's start and end tags, so
					// these two tags are read as children of an Item.
					groupListdata.setGroupIDString(string);
				} else if (GroupName.equalsIgnoreCase(currentTag)) {
					groupListdata.setGroupNameString(string);
				}

			}

			// Cleared so that text between this end tag and the next start tag, such as
			// whitespace, is not appended.
			soapResults = null;
			currentTag = null;

			if (localName.equals("Item")) {
				
				// The record is added when its Item closes, so list order follows document order.
				groupListdatasArr.add(groupListdata);
				groupListdata = null;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if (currentTag != null) {
				String theString = new String(ch, start, length);
				soapResults.append(theString);
			}
		}

		@Override
		public void endDocument() throws SAXException {
		}

	}

	/**
	 * SOAP namespace passed to every WebserviceUtiler call in SearchQueryThread.
	 */
	final static private String		MyNamespace						= "http://tempuri.org/";

	/**
	 * Tag names that SAXXmlService.endElement matches case-insensitively.
	 */
	final static private String		ErrCode						= "ErrCode";
	final static private String		PersonnelID						= "PersonnelID";
	final static private String		GroupID						= "GroupID";
	final static private String		GroupName					= "GroupName";
	
	/**
	 * Background thread for one SOAP request. Callers create a new instance per request because a
	 * Thread can only be started once. vtId selects the request, and handler receives one message
	 * per request: what 1 with the body, or what 3.
	 */
	public class SearchQueryThread extends Thread {
		public int vtId;
		public Handler handler;

		public SearchQueryThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * vtId is stored before start, so run sees it on the new thread.
		 */
		public void dostart(int vtId) {
			this.vtId = vtId;
			this.start();
		}

		/**
		 * Sends PersonOperations with the given Type; vtId 3 passes "2" and the add path passes
		 * "1". Name, ID card, birthday and phone are read from the EditTexts, and every other
		 * value comes from the global detail.
		 */
		public void SetPersonOperations(String operationType) {
		
			SoapSerializationEnvelope envelope = null;
			// Local time in yyyyMMddHHmmss form, 14 digits. ValidCode is MD5util's digest of this
			// timestamp followed by gPasswardString, so both values go out in the same request.
			String timeStamp =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			
			String validCode=null;
			try {
				// If the digest throws IOException, validCode stays null and the request is still
				// sent with it.
				validCode = MD5util.getStringMD5String(timeStamp+globaldata.gPasswardString);
			} catch (IOException e1) {
				e1.printStackTrace();
			}   
			// Titles and values are paired by index, so an entry added to one array needs its
			// partner at the same position in the other.
			String[] strArrPersonnelTitle = { "AppKey",
					"TimeStamp",
					"Type",
					"PersonnelID",
					"DeptID",//部门
					"GroupID",//用户级别
					"LastName",
					"FirstName",
					"PersonnelCode",
					"Gender",
					"IDCard",
					"Birthday",
					"Marriage",
					"NativePlace",
					"Nation",
					"AccessionDate",
					"DimissionDate",
					"Duty",
					"Diploma",
					"School",
					"Speciality",
					"Address",
					"Phone",
					"Email",
					"Remark",
					"FloorNumber",
					"HasPhoto",
					"IsLose",
					"IsStop",
					"IsVisitor",//false 非访客，true 访客
					"MeetingPerson",
					"Purpose",
					"Photo",
					"ValidCode"};
		      
			String[] strArrPersonnelDatas = {        
					globaldata.gUserNameString,//AppKey
					timeStamp,//TimeStamp
					operationType,	//Type
					globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(),//PersonnelID
					globaldata.gSelectPersonnelInfoDetail.getDeptIDString(),//DeptID
					globaldata.gSelectPersonnelInfoDetail.getGroupIDString(),//GroupID
					mLastnameEditText.getText().toString(),//LastName
					mFirstnameEditText.getText().toString(),//FirstName
					globaldata.gSelectPersonnelInfoDetail.getPersonnelCodeString(),//PersonnelCode
					globaldata.gSelectPersonnelInfoDetail.getGenderString(),//Gender
					mIdCardEditText.getText().toString(),//IDCard
					mbodayDateEditText.getText().toString(),//Birthday
					globaldata.gSelectPersonnelInfoDetail.getMarriageString(),//Marriage
					globaldata.gSelectPersonnelInfoDetail.getNativeplaceString(),//NativePlace
					globaldata.gSelectPersonnelInfoDetail.getNationString(),//Nation
					globaldata.gSelectPersonnelInfoDetail.getAccessionDateString(),//AccessionDate
					globaldata.gSelectPersonnelInfoDetail.getDimissionDateString(),//DimissionDate
					globaldata.gSelectPersonnelInfoDetail.getDutyString(),//Duty
					globaldata.gSelectPersonnelInfoDetail.getDiplomaString(),//Diploma
					globaldata.gSelectPersonnelInfoDetail.getSchoolString(),//School
					globaldata.gSelectPersonnelInfoDetail.getSpecialityString(),//Speciality
					globaldata.gSelectPersonnelInfoDetail.getAddressString(),//Address
					mTelPhoneEditText.getText().toString(),//Phone
					globaldata.gSelectPersonnelInfoDetail.getEmailString(),//Email
					globaldata.gSelectPersonnelInfoDetail.getRemarkString(),//Remark
					globaldata.gSelectPersonnelInfoDetail.getFloorNumberString(),//FloorNumber
					globaldata.gSelectPersonnelInfoDetail.getHasPhotoString(),//HasPhoto
					globaldata.gSelectPersonnelInfoDetail.getIsLoseString(),//IsLose
					globaldata.gSelectPersonnelInfoDetail.getIsStopString(),//IsStop
					globaldata.gSelectPersonnelInfoDetail.getIsVisitorString(),//IsVisitor
					globaldata.gSelectPersonnelInfoDetail.getMeetingPersonString(),//MeetingPerson
					globaldata.gSelectPersonnelInfoDetail.getPurposeString(),//Purpose
					globaldata.gSelectPersonnelInfoDetail.getPhotoString(),//Photo
					validCode };//ValidCode
			
			// The server URL comes from globaldata; the call blocks this worker thread, not the
			// UI.
			WebserviceUtiler xmlService = new WebserviceUtiler(MyNamespace, "PersonOperations", globaldata.webServerURLString,
					strArrPersonnelTitle, strArrPersonnelDatas);
			try {
				envelope = xmlService.getWebServicesReturner();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			String resultInfos;
			try {
				// If a caught IOException or XmlPullParserException left envelope null, this line
				// throws, and the catch below reports it as what 3.
				if (envelope.getResponse() != null) {
					// The body is passed as SoapObject.toString() text, which QueryReturnHandler
					// trims to the XML between '=' and ';'.
					resultInfos = ((SoapObject)envelope.bodyIn).toString();
					Message message = this.handler.obtainMessage();
					Bundle bundle = new Bundle();
					message.what = 1;
					bundle.putString("message", resultInfos);
					message.setData(bundle);
					
					this.handler.sendMessage(message);
				} else {
					System.out.println(" vote faile");
					this.handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				System.out.println("IO error");
				Message message = this.handler.obtainMessage();
				Bundle bundle = new Bundle();
				message.what = 3;
				bundle.putString("error",e.getMessage());
				message.setData(bundle);
				this.handler.sendMessage(message);
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Dispatches on vtId: 1 requests GetGroups with GroupID "-1", 2 requests DeletePersonInfo
		 * for the global detail's PersonnelID, 3 sends a modify, and any other value sends an add
		 * through SetPersonOperations.
		 */
		@SuppressWarnings("deprecation")
		public void callWeb() {
			 
			if (this.vtId == 1) {
				SoapSerializationEnvelope envelope = null;
				String timeStamp =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				
				String validCode=null;
				try {
					validCode = MD5util.getStringMD5String(timeStamp+globaldata.gPasswardString);
				} catch (IOException e1) {
					e1.printStackTrace();
				}   
				String[] strArrGroupListTitle = { "AppKey",
						"TimeStamp",
						"GroupID",
						"ValidCode"};
					
					String[] strArrGroupListDatas = {        
							globaldata.gUserNameString,//AppKey
							timeStamp,//TimeStamp
							"-1",	//GroupID
							validCode };//ValidCode
		 
				// Reply handling below matches SetPersonOperations: a body gives what 1, and a
				// missing response or an exception gives what 3.
				WebserviceUtiler xmlService = new WebserviceUtiler(MyNamespace, "GetGroups", globaldata.webServerURLString,
						strArrGroupListTitle, strArrGroupListDatas);
				try {
					envelope = xmlService.getWebServicesReturner();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				String resultInfos;
				try {
					if (envelope.getResponse() != null) {
						resultInfos = ((SoapObject)envelope.bodyIn).toString();
						Message message = this.handler.obtainMessage();
						Bundle bundle = new Bundle();
						message.what = 1;
						bundle.putString("message", resultInfos);
						message.setData(bundle);
						
						this.handler.sendMessage(message);
					} else {
						System.out.println(" vote faile");
						this.handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					System.out.println("IO error");
					Message message = this.handler.obtainMessage();
					Bundle bundle = new Bundle();
					message.what = 3;
					bundle.putString("error",e.getMessage());
					message.setData(bundle);
					this.handler.sendMessage(message);
					e.printStackTrace();
				}
			}
			else if (this.vtId == 2) {

				SoapSerializationEnvelope envelope = null;
				String timeStamp =  new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				
				String validCode=null;
				try {
					validCode = MD5util.getStringMD5String(timeStamp+globaldata.gPasswardString);
				} catch (IOException e1) {
					e1.printStackTrace();
				}   
				String[] strArrDeletePersonTitle = { "AppKey",
						"TimeStamp",
						"PersonnelID",
						"ValidCode"};
					
					String[] strArrDeletePersonDatas = {        
							globaldata.gUserNameString,//AppKey
							timeStamp,//TimeStamp
							globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(),	//PersonnelID
							validCode };//ValidCode
		 
				// Sends only the ID and credentials; the form fields are not part of a delete.
				WebserviceUtiler xmlService = new WebserviceUtiler(MyNamespace, "DeletePersonInfo", globaldata.webServerURLString,
						strArrDeletePersonTitle, strArrDeletePersonDatas);
				try {
					envelope = xmlService.getWebServicesReturner();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				String resultInfos;
				try {
					if (envelope.getResponse() != null) {
						resultInfos = ((SoapObject)envelope.bodyIn).toString();
						Message message = this.handler.obtainMessage();
						Bundle bundle = new Bundle();
						message.what = 1;
						bundle.putString("message", resultInfos);
						message.setData(bundle);
						
						this.handler.sendMessage(message);
					} else {
						System.out.println(" vote faile");
						this.handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					System.out.println("IO error");
					Message message = this.handler.obtainMessage();
					Bundle bundle = new Bundle();
					message.what = 3;
					bundle.putString("error",e.getMessage());
					message.setData(bundle);
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
			else if (this.vtId == 3) {
				SetPersonOperations("2");
			}
			else {//添加
				SetPersonOperations("1");
			}
		}
		/**
		 * Runs on the thread that dostart started, so all network work stays off the UI thread.
		 */
		@Override
		public void run() {
			super.run();
			callWeb();
		}
	}

	class SpinnerDeptSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position indexes gsDeptmentListdatas directly, which works because init built the
			// spinner list from it in the same order.
			globaldata.gSelectPersonnelInfoDetail.setDeptIDString(globaldata.gsDeptmentListdatas.get(position).getDeptIDString());
			globaldata.gSelectPersonnelInfoDetail.setDeptNameString(globaldata.gsDeptmentListdatas.get(position).getDeptNameString()); 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	 
	class SpinnerGroupSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position indexes objsGroups, which matches the spinner only while mGroup was filled
			// from objsGroups in order.
			globaldata.gSelectPersonnelInfoDetail.setGroupIDString(objsGroups.get(position).getGroupIDString());
			globaldata.gSelectPersonnelInfoDetail.setGroupNameString(objsGroups.get(position).getGroupNameString()); 
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
	
	class SpinnerSexSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Writes the label at this position, so the gender sent to the server is the resource
			// text shown in the spinner.
			globaldata.gSelectPersonnelInfoDetail.setGenderString(mSex[position]);
 
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

}
