/*
 * Shows and edits the access card tied to the personnel record held in
 * globaldata.gSelectPersonnelInfoDetail, starting read-only and unlocking fields through Modify or
 * the enable-card checkbox. Issuing, modifying, deleting, reporting lost or found, and stopping or
 * starting the card are sent as SOAP calls on a SearchQueryThread, selected by an integer vtId.
 * Every reply comes back to QueryReturnHandler on the main thread, which parses it with
 * SAXXmlService. The handler then picks the operation to finish from whichever mode flag was set
 * before the thread started. The shared detail object is both the source of request values and the
 * place where checkboxes, date pickers, the area spinner and successful replies write their
 * results. A card number can also be filled in by reading a card through NFCDealCardActivity.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.util.MD5util;
import com.zallelio.util.WebserviceUtiler;
import com.zallelio.xmldata.AreaListdata;
import com.zallelio.xmldata.globaldata;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class PersonnelCardActivity extends Activity{
	/**
	 * Widget references are bound once by the no-argument findViewById() in onCreate and used by
	 * every listener and by the reply handler.
	 */
	private Button mApplyButton;
	private Button mCancelButton;
	private Button mModifyButton;
	private Spinner mAreaNameSpiner;
	private ProgressBar mSearchProgressBar;
	private Button mLoseOrUnLoseButton;
	private Button mStartOrStopButton;
	private Button mBt_ReadCardSN;
	private EditText mCardNoEditText;
	private EditText mCardPasswordEditText; 
	private EditText mPersonnelPasswordEditText;
	private EditText mTempCardStarEditText;
	private EditText mTempCardEndEditText;
	private CheckBox mIsSpecialCheckBox;
	private CheckBox mIsAreaFlagCheckBox;
	private CheckBox mIsFirstFlagCheckBox;
	private CheckBox mIsTempCheckBox;
	private CheckBox mIsEnableCardCheckBox;
	private TextView mInfoStatue;
	/**
	 * Set just before a lose or unlose request starts, so the reply handler knows to flip IsLose;
	 * cleared by that handler whatever the result.
	 */
	private Boolean mLoseOrUnLoseBoolean=false;
	/**
	 * Set just before a start or stop request starts, so the reply handler knows to flip IsStop;
	 * cleared by that handler whatever the result.
	 */
	private Boolean mStartOrStopBoolean=false;
	/**
	 * The reply handler tests this flag first, then delete, lose/unlose and start/stop, so when
	 * several are set only the first one is acted on.
	 */
	private Boolean mAddCardOrModifyFlagBoolean=false;//true 票卡新增或者修改  false 票卡查询
	private Boolean mDeleteCardFlagBoolean=false;// 删除票卡的标志
	private Boolean mCreateNewCardFlagBoolean=false;//判断是新增还是修改的标志位
	/**
	 * Area records from the last reply that held at least one Item; spinner positions index
	 * straight into this list.
	 */
	private ArrayList<AreaListdata> objsAreas = new ArrayList<AreaListdata>();
    /**
     * Display names shown by the spinner, added in the same loop and order as objsAreas so one
     * position means the same area in both.
     */
    private ArrayList<String> mAreaName;
    private ArrayAdapter<String> areaarrAdapter;
    private Handler mHandler = new Handler();
    /**
     * True while a request is outstanding; the reply handler clears it on any message, and Apply
     * and the enable-card checkbox ignore clicks while it is set.
     */
    private Boolean isLoadFlagBoolean=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById() must run before setListener() and init(), because both use the widget
		// fields it fills; init() also starts the first request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel_card);
		findViewById();
		setListener();
		init();
	}
	
	/**
	 * This no-argument overload only binds fields; the calls inside resolve to
	 * Activity.findViewById(int).
	 */
	private void findViewById(){
		mInfoStatue = (TextView) findViewById(R.id.tw_infostatue);
		mCancelButton = (Button) findViewById(R.id.uCancel);
		mSearchProgressBar=(ProgressBar) findViewById(R.id.searchProgressBar);
		mModifyButton=(Button) findViewById(R.id.bt_modify);
		mLoseOrUnLoseButton=(Button) findViewById(R.id.bt_loseorunlose);
		mStartOrStopButton=(Button) findViewById(R.id.bt_startorstop);
		mApplyButton=(Button) findViewById(R.id.bt_apply);
		mAreaNameSpiner=(Spinner) findViewById(R.id.spinnerArea);
		mCardNoEditText=(EditText) findViewById(R.id.et_cardno);
		mCardPasswordEditText=(EditText) findViewById(R.id.et_cardpassword);
		mPersonnelPasswordEditText=(EditText) findViewById(R.id.et_personnelpsw);
		mTempCardStarEditText=(EditText) findViewById(R.id.et_startTime);
		// TYPE_NULL keeps the soft keyboard from opening; both date fields are filled through the
		// DatePickerDialog set up in setListener().
		mTempCardStarEditText.setInputType(InputType.TYPE_NULL); 
		mTempCardEndEditText=(EditText) findViewById(R.id.et_endTime);
		mTempCardEndEditText.setInputType(InputType.TYPE_NULL); 
		mIsSpecialCheckBox=(CheckBox) findViewById(R.id.checkBoxSpecialCard);
		mIsAreaFlagCheckBox=(CheckBox) findViewById(R.id.checkBoxAreaCard);
		mIsFirstFlagCheckBox=(CheckBox)findViewById(R.id.checkBoxFirstCard);
		mIsTempCheckBox=(CheckBox) findViewById(R.id.checkBoxTempCard);
		mIsEnableCardCheckBox=(CheckBox)findViewById(R.id.checkbox_enablecard);
		mBt_ReadCardSN=(Button)findViewById(R.id.bt_ReadCardSN);
	}
	
	/**
	 * Registers every click and text listener; it sends no requests itself, and each request
	 * starts only from a listener or from init().
	 */
	private void setListener(){
		 mCancelButton.setOnClickListener(new View.OnClickListener(){
		    	public void onClick(View v) {
		    		// Closes the screen without sending anything; edits already written into the
		    		// shared detail object stay there.
		    		finish();
				}	
		    });
		 
		 //限制输入的长度最多为20位
		 mCardNoEditText.addTextChangedListener(new TextWatcher() {
	        	private CharSequence enterWords;
	        	private int enteredWords;
	        	private int selectionStart;
	        	private int selectionEnd;
	        	private int maxwords = 20;
	        	@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Keeps the changed text so afterTextChanged can compare its length with
					// maxwords.
					enterWords = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					enteredWords = maxwords -s.length();
					selectionStart = mCardNoEditText.getSelectionStart();
					selectionEnd = mCardNoEditText.getSelectionEnd();
					// If the text is longer than 20, the character before the cursor and any
					// selected range are removed; typing a 21st digit at the end puts the cursor
					// at 21, so indices 20 to 21 are deleted and the new digit is dropped.
					if (enterWords.length() > maxwords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mCardNoEditText.setText(s);
						mCardNoEditText.setSelection(tempSelection);
					}
				}
			});
		 
		//限制输入的长度最多为4位
		 mCardPasswordEditText.addTextChangedListener(new TextWatcher() {
	        	private CharSequence enterWords;
	        	private int enteredWords;
	        	private int selectionStart;
	        	private int selectionEnd;
	        	private int maxwords = 4;
	        	@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					enterWords = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					enteredWords = maxwords -s.length();
					selectionStart = mCardPasswordEditText.getSelectionStart();
					selectionEnd = mCardPasswordEditText.getSelectionEnd();
					// Same trimming with a limit of 4: a fifth digit typed at the end leaves the
					// cursor at 5, so indices 4 to 5 are removed.
					if (enterWords.length() > maxwords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mCardPasswordEditText.setText(s);
						mCardPasswordEditText.setSelection(tempSelection);
					}
				}
			});
		 //限制输入的长度最多为8位
		 mPersonnelPasswordEditText.addTextChangedListener(new TextWatcher() {
	        	private CharSequence enterWords;
	        	private int enteredWords;
	        	private int selectionStart;
	        	private int selectionEnd;
	        	private int maxwords = 8;
	        	@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					enterWords = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					enteredWords = maxwords -s.length();
					selectionStart = mPersonnelPasswordEditText.getSelectionStart();
					selectionEnd = mPersonnelPasswordEditText.getSelectionEnd();
					// Same trimming with a limit of 8 characters for the personnel password field.
					if (enterWords.length() > maxwords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						mPersonnelPasswordEditText.setText(s);
						mPersonnelPasswordEditText.setSelection(tempSelection);
					}
				}
			});
		 
		 // Checking the box switches to issuing a new card and unlocks every input. Unchecking it
		 // asks for confirmation and then deletes the card. Clicks are ignored while a request is
		 // running.
		 mIsEnableCardCheckBox.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(!isLoadFlagBoolean){
					 if(mIsEnableCardCheckBox.isChecked()){
						 mInfoStatue.setText("");
						 // Makes the next Apply send vtId 2, an issue request, instead of vtId 3,
						 // a modify request.
						 mCreateNewCardFlagBoolean=true;
						 mCardNoEditText.setCursorVisible(true);
						 mCardNoEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
						 mCardNoEditText.setFocusableInTouchMode(true);//设置触摸聚焦
						 mCardNoEditText.setEnabled(true);
						 mCardPasswordEditText.setCursorVisible(true);
						 mCardPasswordEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
						 mCardPasswordEditText.setFocusableInTouchMode(true);//设置触摸聚焦
						 mCardPasswordEditText.setEnabled(true);
						 mPersonnelPasswordEditText.setCursorVisible(true);
						 mPersonnelPasswordEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
						 mPersonnelPasswordEditText.setFocusableInTouchMode(true);//设置触摸聚焦
						 mPersonnelPasswordEditText.setEnabled(true);
						 mTempCardStarEditText.setCursorVisible(true);
						 mTempCardStarEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
						 mTempCardStarEditText.setFocusableInTouchMode(true);//设置触摸聚焦
						 mTempCardStarEditText.setEnabled(true);
						 mTempCardEndEditText.setCursorVisible(true);
						 mTempCardEndEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
						 mTempCardEndEditText.setFocusableInTouchMode(true);//设置触摸聚焦
						 mTempCardEndEditText.setEnabled(true);
						 mAreaNameSpiner.setFocusable(true);
						 mAreaNameSpiner.setFocusableInTouchMode(true);
						 mAreaNameSpiner.setEnabled(true);
						 mApplyButton.setEnabled(true);
						 // Lose and stop are disabled here because they act on an existing card,
						 // not on one still being entered.
						 mLoseOrUnLoseButton.setEnabled(false);
						 mStartOrStopButton.setEnabled(false);
						 mBt_ReadCardSN.setEnabled(true);
					}else{
						AlertDialog.Builder builder=new AlertDialog.Builder(PersonnelCardActivity.this);
						builder.setTitle(getString(R.string.gsTitleDeleteCard));
						builder.setMessage(getString(R.string.gsDeleteCard));
						builder.setPositiveButton(getString(R.string.gsDone),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								// The flag must be set before the thread starts so the reply is
								// handled as a delete; vtId 4 becomes PersonnelCardOperations with
								// type "3".
								mDeleteCardFlagBoolean=true;
								isLoadFlagBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								new SearchQueryThread(QueryReturnHandler).dostart(4);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The click has already cleared the box, so cancelling checks it
								// again to match the card that still exists.
								mIsEnableCardCheckBox.setChecked(true);
								dialog.cancel();
							}
						});
						AlertDialog ad=builder.create();
						ad.show();
					}
				}
			 }
		 });
		 
		 // Writes "1" or "0" into the shared detail; that value is sent as IsSpecial by the next
		 // edit request.
		 mIsSpecialCheckBox.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(mIsSpecialCheckBox.isChecked()){
				   globaldata.gSelectPersonnelInfoDetail.setIsSpecialString("1");
				 }else{
				   globaldata.gSelectPersonnelInfoDetail.setIsSpecialString("0");
				 }
			 }
		 });
		 
		 // This flag is inverted: a checked box stores IsArea "0" and an unchecked box stores "1",
		 // which matches the mapping init() uses when it sets the box.
		 mIsAreaFlagCheckBox.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(mIsAreaFlagCheckBox.isChecked()){
					 globaldata.gSelectPersonnelInfoDetail.setIsAreaString("0");
				 }else{
					  globaldata.gSelectPersonnelInfoDetail.setIsAreaString("1");
				 }
			 }
		 });
		 
		 mIsFirstFlagCheckBox.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(mIsFirstFlagCheckBox.isChecked()){
					 globaldata.gSelectPersonnelInfoDetail.setIsFirstString("1");
				 }else{
					 globaldata.gSelectPersonnelInfoDetail.setIsFirstString("0");
				 }
			 }
		 });
		 
		 // The temp flag can change only while a new card is being issued. Otherwise the toggle
		 // the click already made is reversed and a toast is shown.
		 mIsTempCheckBox.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(!mCreateNewCardFlagBoolean){
					 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsTempCardNotSupport),
								Toast.LENGTH_SHORT).show();
					 mIsTempCheckBox.setChecked(!mIsTempCheckBox.isChecked());
				 }else{
				   if(mIsTempCheckBox.isChecked()){
					  globaldata.gSelectPersonnelInfoDetail.setIsTempString("1");			 
				   }else{
					  globaldata.gSelectPersonnelInfoDetail.setIsTempString("0");
				   }
				 }
			 }
		 });
		 
		 // Unlocks the same inputs as the enable checkbox but leaves mCreateNewCardFlagBoolean
		 // alone, so Apply normally sends a modify request (vtId 3).
		 mModifyButton.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 mCardNoEditText.setCursorVisible(true);
				 mCardNoEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
				 mCardNoEditText.setFocusableInTouchMode(true);//设置触摸聚焦
				 mCardNoEditText.setEnabled(true);
				 mCardPasswordEditText.setCursorVisible(true);
				 mCardPasswordEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
				 mCardPasswordEditText.setFocusableInTouchMode(true);//设置触摸聚焦
				 mCardPasswordEditText.setEnabled(true);
				 mPersonnelPasswordEditText.setCursorVisible(true);
				 mPersonnelPasswordEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
				 mPersonnelPasswordEditText.setFocusableInTouchMode(true);//设置触摸聚焦
				 mPersonnelPasswordEditText.setEnabled(true);
				 mTempCardStarEditText.setCursorVisible(true);
				 mTempCardStarEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
				 mTempCardStarEditText.setFocusableInTouchMode(true);//设置触摸聚焦
				 mTempCardStarEditText.setEnabled(true);	
				 mTempCardEndEditText.setCursorVisible(true);
				 mTempCardEndEditText.setFocusable(true);//设置输入框可聚焦，即可以编辑 
				 mTempCardEndEditText.setFocusableInTouchMode(true);//设置触摸聚焦
				 mTempCardEndEditText.setEnabled(true);	
				 mAreaNameSpiner.setFocusable(true);
				 mAreaNameSpiner.setFocusableInTouchMode(true);
				 mAreaNameSpiner.setEnabled(true);
				 mApplyButton.setEnabled(true);
				 mBt_ReadCardSN.setEnabled(true);
				 mLoseOrUnLoseButton.setEnabled(false);
				 mStartOrStopButton.setEnabled(false);	
			 }
		 });
		 
		 mStartOrStopButton.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 // IsStop "0" means the card is in use, so a stop is offered (vtId 8, type "7");
				 // any other value offers a start (vtId 7, type "6").
				 if(globaldata.gSelectPersonnelInfoDetail.getIsStopString().equals("0")){
					 AlertDialog.Builder builder=new AlertDialog.Builder(PersonnelCardActivity.this);
					 builder.setTitle(getString(R.string.gsTitleStartOrStopCard));
					 builder.setMessage(getString(R.string.gsStopUseCard));
					 builder.setPositiveButton(getString(R.string.gsDone),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								isLoadFlagBoolean=true;
								mStartOrStopBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								new SearchQueryThread(QueryReturnHandler).dostart(8);
								dialog.dismiss();
							}
						});
					 builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				    AlertDialog ad=builder.create();
					ad.show();
				 }else{
					 AlertDialog.Builder builder=new AlertDialog.Builder(PersonnelCardActivity.this);
					 builder.setTitle(getString(R.string.gsTitleStartOrStopCard));
					 builder.setMessage(getString(R.string.gsStartUseCard));
					 builder.setPositiveButton(getString(R.string.gsDone),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								isLoadFlagBoolean=true;
								mStartOrStopBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								new SearchQueryThread(QueryReturnHandler).dostart(7);
								dialog.dismiss();
							}
						});
					 builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				    AlertDialog ad=builder.create();
					ad.show();
				 }
			 }
		 });
		 
		 mLoseOrUnLoseButton.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 // Lose and unlose are allowed only while IsStop is "0"; for a stopped card, a
				 // toast is shown and nothing is sent.
				 if(!globaldata.gSelectPersonnelInfoDetail.getIsStopString().equals("0")){
					 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsEnableCard),
								Toast.LENGTH_SHORT).show();
				 }else{
					// IsLose "0" offers a lose (vtId 5, type "4"); any other value offers an
					// unlose (vtId 6, type "5").
					if(globaldata.gSelectPersonnelInfoDetail.getIsLoseString().equals("0")){
						AlertDialog.Builder builder=new AlertDialog.Builder(PersonnelCardActivity.this);
						builder.setTitle(getString(R.string.gsTitleLoseOrUnLose));
						builder.setMessage(getString(R.string.gsLoseCard));
						builder.setPositiveButton(getString(R.string.gsDone),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								isLoadFlagBoolean=true;
								mLoseOrUnLoseBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								new SearchQueryThread(QueryReturnHandler).dostart(5);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog ad=builder.create();
						ad.show();
					 
					}else{
						AlertDialog.Builder builder=new AlertDialog.Builder(PersonnelCardActivity.this);
						builder.setTitle(getString(R.string.gsTitleLoseOrUnLose));
						builder.setMessage(getString(R.string.gsUnLoseCard));
						builder.setPositiveButton(getString(R.string.gsDone),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								isLoadFlagBoolean=true;
								mLoseOrUnLoseBoolean=true;
								mSearchProgressBar.setVisibility(View.VISIBLE);
								new SearchQueryThread(QueryReturnHandler).dostart(6);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.gsCancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog ad=builder.create();
						ad.show();
					}
				 } 
		 }
	});
		 
		 mApplyButton.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 if(!isLoadFlagBoolean){
					// A PersonnelID of -1 means no person is selected, so a toast is shown and
					// nothing is sent.
					if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString())==-1){
					  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsWriteCardNO),
								Toast.LENGTH_SHORT).show(); 	 
					}else{
					  try{
							// The card number may hold at most 10 characters here, fewer than the
							// 20 the text watcher allows, and must not be empty or "0".
							if (mCardNoEditText.getText().toString().length() > 10) {
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsEnterCardNum),
										Toast.LENGTH_SHORT).show();
								return;
							}
							if(mCardNoEditText.getText().toString().equals("0")||mCardNoEditText.getText().toString().equals("")){
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsEnterCardNum),
										Toast.LENGTH_SHORT).show();
								return;
							}
					    }catch(Exception e){
					    	Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsEnterCardNum),
									Toast.LENGTH_SHORT).show();
							return;
					    }
						// The busy flag and progress bar are set before the thread starts, so a
						// second Apply tap is ignored until the reply arrives.
						isLoadFlagBoolean=true;
					  mSearchProgressBar.setVisibility(View.VISIBLE);
				      SearchQueryThread dothread=new SearchQueryThread(QueryReturnHandler);
				      if(mCreateNewCardFlagBoolean){
						  dothread.dostart(2);
					  }else{
						  dothread.dostart(3);
					  }
				      // Setting this after the thread starts is fine: the reply is handled on the
				      // main thread, which cannot run it until this listener returns.
				      mAddCardOrModifyFlagBoolean=true;
					}
				 }
			 }
		 });
		 
		 mTempCardStarEditText.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 // The picker opens at today's date taken from the device calendar.
				 Calendar c = Calendar.getInstance();    
			        int mYear = c.get(Calendar.YEAR); // 获取当前年份
			        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
			        int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
				 DatePickerDialog dialog=new DatePickerDialog(PersonnelCardActivity.this,DatePickerDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
					 
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) { 
							// monthOfYear counts from 0, so 1 is added and single digits are
							// zero-padded; monthOfYear 2 with dayOfMonth 7 gives "03" and "07",
							// joined as year-03-07.
							String month=(monthOfYear + 1)<10?"0"+(monthOfYear+1):""+(monthOfYear + 1);
							String day=dayOfMonth<10?"0"+dayOfMonth:""+dayOfMonth;
							String starttime=year+"-"+month+"-"+day;
							mTempCardStarEditText.setText(starttime);
							// The date is written to the shared detail right away and is sent as
							// TempCardStartTime by the next edit request.
							globaldata.gSelectPersonnelInfoDetail.setTempCardStartTimeString(starttime);
							mTempCardStarEditText.setFocusable(false);
							
						} 
					},mYear, mMonth, mDay);
				 dialog.setTitle("Please select date");
				 dialog.show();
			 }
		 });
		 
		 mTempCardEndEditText.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 Calendar c = Calendar.getInstance();    
			        int mYear = c.get(Calendar.YEAR); // 获取当前年份
			        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
			        int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
			        DatePickerDialog dialog=new DatePickerDialog(PersonnelCardActivity.this,DatePickerDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) { 
							// Same yyyy-MM-dd formatting as the start date; the value goes to
							// TempCardEndTime.
							String month=(monthOfYear + 1)<10?"0"+(monthOfYear+1):""+(monthOfYear + 1);
							String day=dayOfMonth<10?"0"+dayOfMonth:""+dayOfMonth;
							String endtime=year+"-"+month+"-"+day;
							
							mTempCardEndEditText.setText(endtime);
							globaldata.gSelectPersonnelInfoDetail.setTempCardEndTimeString(endtime);
							mTempCardEndEditText.setFocusable(false);
							
						} 
					},mYear, mMonth, mDay);
			        dialog.setTitle("Please select date");
			        dialog.show();
			 }
		 });
		 
		 mBt_ReadCardSN.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 Bundle b =new Bundle();
			    // Opens the NFC reader with DealMoney set to 1 and waits for its result under
			    // REQUEST_CODE.
			    Intent intent =new Intent(PersonnelCardActivity.this,NFCDealCardActivity.class);
			    b.putInt("DealMoney", 1);
			    intent.putExtras(b);
			    startActivityForResult(intent, REQUEST_CODE);
			 }
		 });
		
	}
	
	

	/**
	 * Request code for the NFC reader; onActivityResult handles only results that carry this
	 * value.
	 */
	final int REQUEST_CODE=1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode==REQUEST_CODE){
			// Only a RESULT_CARDSN reply is handled, and the serial bytes are read only when
			// ReadNFCResult is true.
			if(resultCode==NFCDealCardActivity.RESULT_CARDSN){
				if(intent.getBooleanExtra("ReadNFCResult", false)){
					byte[] CardSN=intent.getByteArrayExtra("CardSNR");
					// 卡序列号的前4个字节按小端顺序组成卡号
					long CardSNR=byte8ToLong(new byte[]{0,0,0,0,CardSN[3],CardSN[2],CardSN[1],CardSN[0]},0);
					  mCardNoEditText.setText(String.valueOf(CardSNR));
				  }else{
					  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsUnknowCardTypeStr),
								Toast.LENGTH_SHORT).show(); 
				  }
			 
			}	
	   }
		// Results for any other request code still go to the superclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	 /**
     * 从byte数组中按大端顺序取8个字节组成long数值
     * @param src
     * @param offset
     * @return
     */
    public static long byte8ToLong(byte[] src, int offset) {
    	long value;
        // Each byte is masked with 0xFF before shifting so a negative byte is not sign-extended;
        // src needs at least offset+8 bytes or an index exception is thrown.
        value = ((long) (src[offset]&0xFF)<<56)
                | ((long) (src[offset+1] & 0xFF)<<48)
                | ((long) (src[offset+2] & 0xFF)<<40)
                | ((long) (src[offset+3] & 0xFF)<<32)
                | ((long) (src[offset+4] & 0xFF)<<24)
                | ((long) (src[offset+5] & 0xFF)<<16)
                | ((long) (src[offset+6] & 0xFF)<<8)
                | (src[offset+7] & 0xFF);
        return  value;
    }
  
    
    /** 
     * 将byte[]数组转化为十六进制String类型 
     * @param src 
     *            需要转换的byte[]数组 
     * @return 转换后的String队形 
     */  
    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The mask gives 0 to 255, so byte -1 becomes 255 and prints "ff" instead of a
            // sign-extended value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // One-digit hex values get a leading zero, so byte 10 gives "0a" and every byte uses
            // two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
	/**
	 * Fills the form from the shared detail, turns flag strings into the "1"/"0" form the
	 * listeners and requests use, locks every input and starts the area query.
	 */
	private void init() {
		// Card number "0" means no card is issued. The shared detail is reset to defaults and
		// every action except the enable checkbox is disabled.
		if (globaldata.gSelectPersonnelInfoDetail.getCardNoString().equals("0")) {
			mIsEnableCardCheckBox.setChecked(false);
			globaldata.gSelectPersonnelInfoDetail.setCardNoString("0");
			globaldata.gSelectPersonnelInfoDetail.setEndTimeString("");
			globaldata.gSelectPersonnelInfoDetail.setAreaIDString("");
			globaldata.gSelectPersonnelInfoDetail.setAreaNameString("");
			globaldata.gSelectPersonnelInfoDetail.setCardPINIDString("0");
			// These values are not "True", so the mapping further down turns each of them into
			// "0".
			globaldata.gSelectPersonnelInfoDetail.setIsTempString("Flase");
			globaldata.gSelectPersonnelInfoDetail.setIsSpecialString("Flase");
			globaldata.gSelectPersonnelInfoDetail.setIsFirstString("Flase");
			globaldata.gSelectPersonnelInfoDetail.setIsAreaString("True");
			globaldata.gSelectPersonnelInfoDetail.setDeactivateString("0");
			globaldata.gSelectPersonnelInfoDetail.setDeactivateDaysString("30");
			globaldata.gSelectPersonnelInfoDetail.setLastCardEVTimeString("");
			globaldata.gSelectPersonnelInfoDetail.setCardPINString("0000");
			globaldata.gSelectPersonnelInfoDetail.setPersonnelPINString("00000000");
			globaldata.gSelectPersonnelInfoDetail.setTempCardStartTimeString("1990-01-01");
			globaldata.gSelectPersonnelInfoDetail.setTempCardEndTimeString("1990-01-01");
			globaldata.gSelectPersonnelInfoDetail.setCustomIDString("0");
			mLoseOrUnLoseButton.setEnabled(false);
			mStartOrStopButton.setEnabled(false);
			mModifyButton.setEnabled(false);
			mApplyButton.setEnabled(false);
			mBt_ReadCardSN.setEnabled(false);
		}else{
			// An existing card shows the box checked; Apply and NFC reading stay disabled until
			// Modify unlocks the form.
			mIsEnableCardCheckBox.setChecked(true);
			mApplyButton.setEnabled(false);
			mBt_ReadCardSN.setEnabled(false);
		}
		// A pending number in gAddPersonnelCardNoString takes priority and is cleared after use,
		// so it fills the field only once.
		if (globaldata.gAddPersonnelCardNoString == null || globaldata.gAddPersonnelCardNoString.equals("")) {
			mCardNoEditText.setText(globaldata.gSelectPersonnelInfoDetail.getCardNoString());
         }else{
	    	mCardNoEditText.setText(globaldata.gAddPersonnelCardNoString);
			globaldata.gAddPersonnelCardNoString="";
		} 
	     mCardPasswordEditText.setText(globaldata.gSelectPersonnelInfoDetail.getCardPINString());
	     mPersonnelPasswordEditText.setText(globaldata.gSelectPersonnelInfoDetail.getPersonnelPINString());
		 // Empty temp-card dates are replaced with "1990-01-01" so the fields and the edit request
		 // always carry a date string.
		 if(globaldata.gSelectPersonnelInfoDetail.getTempCardStartTimeString().equals("")){
			 globaldata.gSelectPersonnelInfoDetail.setTempCardStartTimeString("1990-01-01");
		 }
		 if(globaldata.gSelectPersonnelInfoDetail.getTempCardEndTimeString().equals("")){
			 globaldata.gSelectPersonnelInfoDetail.setTempCardEndTimeString("1990-01-01");
		 }	 
	     mTempCardStarEditText.setText(globaldata.gSelectPersonnelInfoDetail.getTempCardStartTimeString());
		 mTempCardEndEditText.setText(globaldata.gSelectPersonnelInfoDetail.getTempCardEndTimeString());	
		 // Only the exact string "True" counts as set; anything else, including "1", becomes "0"
		 // after this runs.
		 if (globaldata.gSelectPersonnelInfoDetail.getIsSpecialString().equals("True")) {
			 globaldata.gSelectPersonnelInfoDetail.setIsSpecialString("1");
			 mIsSpecialCheckBox.setChecked(true);
		 } else {
			 globaldata.gSelectPersonnelInfoDetail.setIsSpecialString("0");
			 mIsSpecialCheckBox.setChecked(false);
		 }
		 if (globaldata.gSelectPersonnelInfoDetail.getIsFirstString().equals("True")) {
		   	 globaldata.gSelectPersonnelInfoDetail.setIsFirstString("1");
		   	 mIsFirstFlagCheckBox.setChecked(true);
		 } else {
		   	 globaldata.gSelectPersonnelInfoDetail.setIsFirstString("0");
		   	 mIsFirstFlagCheckBox.setChecked(false);
		  }
		  // Inverted on screen: IsArea "True" becomes "1" with the box unchecked, matching the
		  // click listener's reversed mapping.
		  if (globaldata.gSelectPersonnelInfoDetail.getIsAreaString().equals("True")) {
			  globaldata.gSelectPersonnelInfoDetail.setIsAreaString("1");
			  mIsAreaFlagCheckBox.setChecked(false);
		  } else {
		   	  globaldata.gSelectPersonnelInfoDetail.setIsAreaString("0");
		   	  mIsAreaFlagCheckBox.setChecked(true);
		  }
		  if (globaldata.gSelectPersonnelInfoDetail.getIsTempString().equals("True")) {
			  globaldata.gSelectPersonnelInfoDetail.setIsTempString("1");
			  mIsTempCheckBox.setChecked(true);
		  } else {
		   	  globaldata.gSelectPersonnelInfoDetail.setIsTempString("0");
			  mIsTempCheckBox.setChecked(false);
		  }

		  // Deactivate is only normalised to "1" or "0"; no widget shows it, and it is sent as it
		  // stands in edit requests.
		  if (globaldata.gSelectPersonnelInfoDetail.getDeactivateString().equals("True")) {
		   	 globaldata.gSelectPersonnelInfoDetail.setDeactivateString("1");
		  } else {
		   	 globaldata.gSelectPersonnelInfoDetail.setDeactivateString("0");
		  }
		  
		  // IsLose "1" means the card is already lost, so the button offers the unlose action.
		  if(globaldata.gSelectPersonnelInfoDetail.getIsLoseString().equals("1")){
           mLoseOrUnLoseButton.setText(getString(R.string.gsUnLose));
	      }else{
	        mLoseOrUnLoseButton.setText(getString(R.string.gsLose));
	     }
		  
		  // IsStop "1" means the card is stopped, so the button offers the start action.
		  if(globaldata.gSelectPersonnelInfoDetail.getIsStopString().equals("1")){
	           mStartOrStopButton.setText(getString(R.string.gsStartUse));
		      }else{
		        mStartOrStopButton.setText(getString(R.string.gsStopUse));
		     }
		  
		     // Every input starts read-only; Modify or the enable checkbox unlocks them.
		     mCardNoEditText.setCursorVisible(false);
		     mCardNoEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		     mCardNoEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
			 mCardNoEditText.setEnabled(false);
		     mCardPasswordEditText.setCursorVisible(false);
			 mCardPasswordEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
			 mCardPasswordEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
			 mCardPasswordEditText.setEnabled(false);
			 mPersonnelPasswordEditText.setCursorVisible(false);
			 mPersonnelPasswordEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
			 mPersonnelPasswordEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
			 mPersonnelPasswordEditText.setEnabled(false);
			 mTempCardStarEditText.setCursorVisible(false);
			 mTempCardStarEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
			 mTempCardStarEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
			 mTempCardStarEditText.setEnabled(false);	
			 mTempCardEndEditText.setCursorVisible(false);
			 mTempCardEndEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
			 mTempCardEndEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
			 mTempCardEndEditText.setEnabled(false);	
			 mAreaNameSpiner.setFocusable(false);
			 mAreaNameSpiner.setFocusableInTouchMode(false);
			 mAreaNameSpiner.setEnabled(false);	
			 
			 mCardNoEditText.setTextColor(Color.BLACK);
			 mCardPasswordEditText.setTextColor(Color.BLACK);
			 mPersonnelPasswordEditText.setTextColor(Color.BLACK);
			 mTempCardStarEditText.setTextColor(Color.BLACK);
			 mTempCardEndEditText.setTextColor(Color.BLACK);
			 // The area query starts before the adapter exists, which is fine because its reply is
			 // handled on the main thread only after init() returns.
			 isLoadFlagBoolean=true;
			 mSearchProgressBar.setVisibility(View.VISIBLE);
			 new SearchQueryThread(QueryReturnHandler).dostart(1);
			 mAreaName = new ArrayList<String>();
		     areaarrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  mAreaName);
		     areaarrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		     mAreaNameSpiner.setAdapter( areaarrAdapter);
		     // The listener copies the selected area's ID and Chinese name into the shared detail.
		     mAreaNameSpiner.setOnItemSelectedListener(new SpinnerAreaNameSelectedListener());
		     mAreaNameSpiner.setVisibility(View.VISIBLE);
		  
	}
	
	/**
	 * Locks the inputs again and disables Apply and NFC reading; the reply handler calls it after
	 * a successful issue, modify or delete.
	 */
	public void closeEdit(){
		 mCardNoEditText.setCursorVisible(false);
		 mCardNoEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		 mCardNoEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
		 mCardNoEditText.setEnabled(false);
		 mCardPasswordEditText.setCursorVisible(false);
		 mCardPasswordEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		 mCardPasswordEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
		 mCardPasswordEditText.setEnabled(false);
		 mPersonnelPasswordEditText.setCursorVisible(false);
		 mPersonnelPasswordEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		 mPersonnelPasswordEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
		 mPersonnelPasswordEditText.setEnabled(false);
		 mTempCardStarEditText.setCursorVisible(false);
		 mTempCardStarEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		 mTempCardStarEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
		 mTempCardStarEditText.setEnabled(false);	
		 mTempCardEndEditText.setCursorVisible(false);
		 mTempCardEndEditText.setFocusable(false);//设置输入框不可聚焦，即不可编辑 
		 mTempCardEndEditText.setFocusableInTouchMode(false);//设置触摸不可聚焦
		 mTempCardEndEditText.setEnabled(false);	
		 mAreaNameSpiner.setFocusable(false);
		 mAreaNameSpiner.setFocusableInTouchMode(false);
		 mAreaNameSpiner.setEnabled(false);
		 mApplyButton.setEnabled(false);
		 mBt_ReadCardSN.setEnabled(false);
		 mCardNoEditText.setFocusable(true);
	}
	
	//查询操作
		Handler QueryReturnHandler=new Handler() {
			// Runs on the main thread for each request. what 1 carries the SOAP body under
			// "message" for both the area query and card operations; what 3 means the call failed
			// or returned nothing.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg); 
				 // The busy flag is cleared before any branch runs, so a failed or unparseable
				 // reply still lets the user retry.
				 isLoadFlagBoolean=false;
				//按照返回值进行相应操作
				 mSearchProgressBar.setVisibility(View.INVISIBLE);
				int i;
				switch(msg.what){
				case 1:
				String resultBodyInfo=msg.getData().getString("message");
				// Keeps the text between the first "=" and the last ";" of the SoapObject string,
				// which is the XML passed to the SAX parser.
				resultBodyInfo=resultBodyInfo.substring(resultBodyInfo.indexOf("=")+1,resultBodyInfo.lastIndexOf(";"));
		        try {
					// The same parser handles every reply. A card-operation reply has no Item
					// elements, so its empty list leaves objsAreas as it was.
					ArrayList<AreaListdata> objs=SAXXmlService.getAreasListInfos(resultBodyInfo);
					if(objs.size()>0) objsAreas=objs;
					// errcode is a static field set only when an ErrCode element is parsed; a
					// reply without one leaves the previous value in place.
					if(SAXXmlService.errcode==0){
					   // Each flag is cleared before it is used so a later reply is not handled as
					   // the same operation again; with no flag set, the code falls through to
					   // filling the spinner.
					   if(mAddCardOrModifyFlagBoolean){
						   mAddCardOrModifyFlagBoolean=false; 
						   if(mCreateNewCardFlagBoolean){
					       mCreateNewCardFlagBoolean=false; 
					         closeEdit();
					         mLoseOrUnLoseButton.setEnabled(true);
							 mStartOrStopButton.setEnabled(true);
							 mModifyButton.setEnabled(true);
						     // Saving the entered number marks the record as having a card, which
						     // later operations and init() rely on.
						     globaldata.gSelectPersonnelInfoDetail.setCardNoString(mCardNoEditText.getText().toString());
		                     Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsIssueCardSuccess),
								Toast.LENGTH_SHORT).show();
						 }else {
							 closeEdit();
							 mLoseOrUnLoseButton.setEnabled(true);
							 mStartOrStopButton.setEnabled(true);
							 mModifyButton.setEnabled(true);
						     globaldata.gSelectPersonnelInfoDetail.setCardNoString(mCardNoEditText.getText().toString());
						     Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsModifyCardSuccess),
								Toast.LENGTH_SHORT).show();
						 } 
						   return;
					   }else if(mDeleteCardFlagBoolean){
						   mDeleteCardFlagBoolean=false;
							// After a delete, the fields get the same defaults init() uses when
							// there is no card: number "0", card PIN "0000" and personnel PIN
							// "00000000".
							closeEdit();
				            mLoseOrUnLoseButton.setEnabled(false);
				            mStartOrStopButton.setEnabled(false);	
				            mModifyButton.setEnabled(false);
				            mCardNoEditText.setText("0");
				            mCardPasswordEditText.setText("0000");
		                    globaldata.gSelectPersonnelInfoDetail.setCardNoString(mCardNoEditText.getText().toString());
		                    mPersonnelPasswordEditText.setText("00000000");
				     	    globaldata.gSelectPersonnelInfoDetail.setPersonnelPINString(mPersonnelPasswordEditText.getText().toString());
		                    Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsDeleteCardSuccess),
								Toast.LENGTH_SHORT).show();
		                    mInfoStatue.setText(getString(R.string.gsAlreadyDeleteCard));
		                    return;
						 }else if(mLoseOrUnLoseBoolean){
						 mLoseOrUnLoseBoolean=false;
						 // Flips the stored state: IsLose "1" was lost, so after success it
						 // becomes "0" and the button offers lose again, and the reverse for "0".
						 if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsLoseString())>0){
							globaldata.gSelectPersonnelInfoDetail.setIsLoseString("0"); 
							mLoseOrUnLoseButton.setText(getString(R.string.gsLose));
							Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsUnLoseCardSuccess),
								Toast.LENGTH_SHORT).show();
						 }else{
							globaldata.gSelectPersonnelInfoDetail.setIsLoseString("1"); 
							mLoseOrUnLoseButton.setText(getString(R.string.gsUnLose));
							Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsLoseCardSuccess),
								Toast.LENGTH_SHORT).show();
						 }
						 return;
					   }else if(mStartOrStopBoolean){
						   mStartOrStopBoolean=false;
							// Flips IsStop in the same way. There is no return here, so control
							// reaches the spinner block, which does nothing unless the reply had
							// areas.
							if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsStopString())>0){
								globaldata.gSelectPersonnelInfoDetail.setIsStopString("0"); 
								mStartOrStopButton.setText(getString(R.string.gsStopUse));
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStartUseCardSuccess),
									Toast.LENGTH_SHORT).show();
							 }else{
								globaldata.gSelectPersonnelInfoDetail.setIsStopString("1"); 
								mStartOrStopButton.setText(getString(R.string.gsStartUse));
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStopUseCardSuccess),
									Toast.LENGTH_SHORT).show();
							 }
					   }
					}else if(SAXXmlService.errcode==-6){
						   if(mAddCardOrModifyFlagBoolean){
							   mAddCardOrModifyFlagBoolean=false;
							   Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsCardExist),
										Toast.LENGTH_SHORT).show(); 
							   return;
							}else if(mDeleteCardFlagBoolean){
							   mDeleteCardFlagBoolean=false;
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsDeleteCardFailed),
										Toast.LENGTH_SHORT).show();
								return;
						 }else if(mLoseOrUnLoseBoolean){
							 mLoseOrUnLoseBoolean=false;
							 // IsLose has not changed yet, so "0" means a lose was attempted and
							 // any other value means an unlose.
							 if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsLoseString())==0){
								  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsLoseCardFailed),
									Toast.LENGTH_SHORT).show();
							  }else{
								  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsUnLoseCardFailed),
											Toast.LENGTH_SHORT).show();
							  }
							 return;
						   }else if(mStartOrStopBoolean){
							   mStartOrStopBoolean=false;
								if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsStopString())==0){
									 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStopUseCardFailed),
											Toast.LENGTH_SHORT).show();
								 }else{
									 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStartUseCardFailed),
											Toast.LENGTH_SHORT).show();
								 }
								return;
						   }
						}else{
						if(mAddCardOrModifyFlagBoolean){
							   mAddCardOrModifyFlagBoolean=false;
							   if(mCreateNewCardFlagBoolean){
								   Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsIssueCardFailed),
											Toast.LENGTH_SHORT).show(); 
							   }else{
								   Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsModifyCardFailed),
											Toast.LENGTH_SHORT).show(); 
							   }	 
							   return;
							}else if(mDeleteCardFlagBoolean){
							   mDeleteCardFlagBoolean=false;
								Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsDeleteCardFailed),
										Toast.LENGTH_SHORT).show();
								return;
						 }else if(mLoseOrUnLoseBoolean){
							 mLoseOrUnLoseBoolean=false;
							 if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsLoseString())==0){
								  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsLoseCardFailed),
									Toast.LENGTH_SHORT).show();
							  }else{
								  Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsUnLoseCardFailed),
											Toast.LENGTH_SHORT).show();
							  }
							 return;
						   }else if(mStartOrStopBoolean){
							   mStartOrStopBoolean=false;
								if(Integer.parseInt(globaldata.gSelectPersonnelInfoDetail.getIsStopString())==0){
									 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStopUseCardFailed),
											Toast.LENGTH_SHORT).show();
								 }else{
									 Toast.makeText(PersonnelCardActivity.this, getString(R.string.gsStartUseCardFailed),
											Toast.LENGTH_SHORT).show();
								 }
								return;
						   }			 
						}
					// Runs only when this reply held area items. Names are appended, in Chinese
					// when the device language is "zh", and the spinner selects the entry whose ID
					// matches the detail's AreaID.
					if (objs.size() > 0) {
						if(objsAreas.size()>0){
						String presentLang=Locale.getDefault().getLanguage();
						String presentAreaIDString=globaldata.gSelectPersonnelInfoDetail.getAreaIDString();
						for (i = 0; i < objsAreas.size(); i++) {
							if(presentLang.equals("zh")){
							mAreaName.add(objsAreas.get(i).getAreaCHSNameString());
							}else{
							mAreaName.add(objsAreas.get(i).getAreaEngNameString());	
							}
							if(presentAreaIDString.equals(objsAreas.get(i).getAreaIDString())){
							 mAreaNameSpiner.setSelection(i);
						  }
						}
							areaarrAdapter.notifyDataSetChanged();
						}			  
						}
						
				} catch (IOException | SAXException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}	
				break;
				case 3:
					 // No dialog is shown once the activity is finishing, because showing a dialog
					 // on a closing window can throw.
					 if(isFinishing())
						 break;
					 new AlertDialog.Builder(PersonnelCardActivity.this)
	                    .setTitle(getString(R.string.gsPrompt))
	                    .setMessage(getString(R.string.gsConnectFailed))
	                    .setNeutralButton(getString(R.string.ucancel), (dialog, which) -> {
	                    	Intent intent=new Intent(PersonnelCardActivity.this,LoginActivity.class);
	                    	startActivity(intent);
	                    	finish();
	                        dialog.dismiss();
	                    }).show();
                break;
				}
			}
			};
			
			/**
			 * Runs one SOAP call per instance: dostart records which call, and run() calls
			 * callWeb(). A Thread can be started only once, so each request creates a new
			 * instance.
			 */
			public class SearchQueryThread extends Thread{
		    	/**
		    	 * Receives the reply message; in this file it is always QueryReturnHandler.
		    	 */
		    	public  Handler handler;
		    	public int vtId;
		    	public SearchQueryThread(Handler h){
		    		this.handler = h;
		    	}
		    	public void dostart(int Id){
		    		// vtId must be set before start() because run() reads it on the new thread.
		    		vtId=Id;
		    		start();
		    	}
		    	
		    	/**
		    	 * Sends the full card record to EditPersonnelCardOperations; callWeb passes "1"
		    	 * for vtId 2 (issue) and "2" for vtId 3 (modify).
		    	 */
		    	public void EditPersonnelCardOpteration(String operationType){
					SoapObject detail = null;
					SoapSerializationEnvelope envelope=null;
					String nameSpace = "http://tempuri.org/";
					String methodname = "EditPersonnelCardOperations";
					String creatDateResult=null;
					// The 14-digit timestamp is sent as TimeStamp and joined with the stored
					// password for the MD5 ValidCode. If hashing throws IOException, validCode
					// stays null and is sent as null.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    creatDateResult= sdf.format(new Date());	
				    String validCode=null;
				    try {
				    	 validCode=MD5util.getStringMD5String(creatDateResult+globaldata.gPasswardString);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				    try{
				    	// An empty EndTime is sent as "2050-01-01"; the catch sets the same value
				    	// when the getter's result cannot be compared, for example when it is
				    	// null.
				    	if(globaldata.gSelectPersonnelInfoDetail.getEndTimeString().equals("")){
				    		globaldata.gSelectPersonnelInfoDetail.setEndTimeString("2050-01-01");
				    	}
				    }catch(Exception e){
				    	globaldata.gSelectPersonnelInfoDetail.setEndTimeString("2050-01-01");
				    }
					
					// Names and values are matched by position, 21 each. CardPIN takes the card
					// password field and SuperCardPIN takes the personnel password field, so both
					// arrays must change together.
					String [] parameterNames=new String[]{"AppKey","TimeStamp","Type",
							"PersonnelID","CardNo",
							"EndTime","AreaID","CardPINID",
							"IsTemp","IsSpecial","IsFirst","IsArea","Deactivate","DeactivateDays",
							"LastCardEVTime","CardPIN","SuperCardPIN",
							"TempCardStartTime","TempCardEndTime","CustomID",
							"ValidCode"};
					
					Object[] parameterValues =  new Object[] {globaldata.gUserNameString,creatDateResult,operationType,
							globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(),mCardNoEditText.getText().toString(),
							globaldata.gSelectPersonnelInfoDetail.getEndTimeString(),globaldata.gSelectPersonnelInfoDetail.getAreaIDString(),
							globaldata.gSelectPersonnelInfoDetail.getCardPINIDString(),
							globaldata.gSelectPersonnelInfoDetail.getIsTempString(),globaldata.gSelectPersonnelInfoDetail.getIsSpecialString(),
							globaldata.gSelectPersonnelInfoDetail.getIsFirstString(),globaldata.gSelectPersonnelInfoDetail.getIsAreaString(),
							globaldata.gSelectPersonnelInfoDetail.getDeactivateString(),globaldata.gSelectPersonnelInfoDetail.getDeactivateDaysString(),
							globaldata.gSelectPersonnelInfoDetail.getLastCardEVTimeString(),
			                mCardPasswordEditText.getText().toString(),mPersonnelPasswordEditText.getText().toString(),
			                globaldata.gSelectPersonnelInfoDetail.getTempCardStartTimeString(),globaldata.gSelectPersonnelInfoDetail.getTempCardEndTimeString(),
			                globaldata.gSelectPersonnelInfoDetail.getCustomIDString(),
							validCode };
					WebserviceUtiler asw=new WebserviceUtiler(nameSpace,methodname,globaldata.webServerURLString,parameterNames,parameterValues);
					try {
						// On IOException or XmlPullParserException the envelope stays null, and
						// the getResponse call below then throws, which reports what 3 to the
						// handler.
						envelope=asw.getWebServicesReturner();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					// call to send data
					try{
						// A non-null response sends the body's string form as what 1; a null
						// response sends what 3.
						if (envelope.getResponse() != null) {
							
							detail=(SoapObject) envelope.bodyIn;
							String resultString = detail.toString();
							android.os.Message message =handler.obtainMessage();  
							Bundle b = new Bundle();		
							message.what=1;	
							b.putString("message",resultString);
							message.setData(b);	
							handler.sendMessage(message);  
						} else {
							System.out.println(" vote faile");
							handler.sendEmptyMessage(3);
						}
					}catch(Exception e){
						System.out.println("IO error");
						android.os.Message message =handler.obtainMessage();  
						Bundle b = new Bundle();		
						message.what=3;			  
						// The exception message is attached under "error", but the handler's case
						// 3 does not read it.
						b.putString("error",e.getMessage());  	   
						message.setData(b);	
						handler.sendMessage(message);  
						e.printStackTrace();
					}
				}
		    	
		    	
		    	/**
		    	 * Sends only the person's ID and a type to PersonnelCardOperations: "3" delete,
		    	 * "4" lose, "5" unlose, "6" start and "7" stop, as mapped in callWeb.
		    	 */
		    	public void PersonnelCardOpteration(String operationType){
					SoapObject detail = null;
					SoapSerializationEnvelope envelope=null;
					String nameSpace = "http://tempuri.org/";
					String methodname = "PersonnelCardOperations";
					String creatDateResult=null;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    creatDateResult= sdf.format(new Date());	
				    String validCode=null;
				    try {
				    	 validCode=MD5util.getStringMD5String(creatDateResult+globaldata.gPasswardString);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					
					// Five names paired by position with the five values below, ending with the
					// same timestamp-based ValidCode.
					String [] parameterNames=new String[]{"AppKey","TimeStamp","Type","PersonnelID","ValidCode"};
					
					Object[] parameterValues =  new Object[] {globaldata.gUserNameString,creatDateResult,operationType,
							globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString(),validCode };
					WebserviceUtiler asw=new WebserviceUtiler(nameSpace,methodname,globaldata.webServerURLString,parameterNames,parameterValues);
					try {
						envelope=asw.getWebServicesReturner();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					
					// call to send data
					try{
						if (envelope.getResponse() != null) {
							
							detail=(SoapObject) envelope.bodyIn;
							String resultString = detail.toString();
							android.os.Message message =handler.obtainMessage();  
							Bundle b = new Bundle();		
							message.what=1;	
							b.putString("message",resultString);
							message.setData(b);	
							handler.sendMessage(message);  
						} else {
							System.out.println(" vote faile");
							handler.sendEmptyMessage(3);
						}
					}catch(Exception e){
						System.out.println("IO error");
						android.os.Message message =handler.obtainMessage();  
						Bundle b = new Bundle();		
						message.what=3;			  
						b.putString("error",e.getMessage());  	   
						message.setData(b);	
						handler.sendMessage(message);  
						e.printStackTrace();
					}
				}
		    	
		    	/**
		    	 * Chooses the request by vtId: 1 loads areas, 2 and 3 send the full record edit,
		    	 * and 4 to 8 send a person-level operation.
		    	 */
		    	public void callWeb(){
		    	if(vtId==1){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					    String creatDateResult= sdf.format(new Date());	
					    String validCode=null;
						 try {
							 validCode=MD5util.getStringMD5String(creatDateResult+globaldata.gPasswardString);
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						SoapObject detail = null;
						SoapSerializationEnvelope envelope=null;
						String nameSpace = "http://tempuri.org/";
						String methodname = "GetAreas";
						String [] parameterNames=new String[]{"AppKey","TimeStamp","AreaID","ValidCode"};
						// The area query sends the literal AreaID "-1"; its reply is parsed in
						// case 1 of the handler to fill the spinner.
						Object[] parameterValues =  new Object[] {globaldata.gUserNameString,creatDateResult,"-1",validCode };
						WebserviceUtiler asw=new WebserviceUtiler(nameSpace,methodname,globaldata.webServerURLString,parameterNames,parameterValues);
						try {
							envelope=asw.getWebServicesReturner();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						// call to send data
						try{
							if (envelope.getResponse() != null) {
								
								detail=(SoapObject) envelope.bodyIn;
								String resultString = detail.toString();
								android.os.Message message =handler.obtainMessage();  
								Bundle b = new Bundle();		
								message.what=1;	
								b.putString("message",resultString);
								message.setData(b);	
								handler.sendMessage(message);  
							} else {
								System.out.println(" vote faile");
								handler.sendEmptyMessage(3);
							}
						}catch(Exception e){
							System.out.println("IO error");
							android.os.Message message =handler.obtainMessage();  
							Bundle b = new Bundle();		
							message.what=3;			  
							b.putString("error",e.getMessage());  	   
							message.setData(b);	
							handler.sendMessage(message);  
							e.printStackTrace();
						}
	    	      }else if(vtId==2){
	    	    	  EditPersonnelCardOpteration("1");
	    	      }else if(vtId==3){
	    	    	  EditPersonnelCardOpteration("2");
	    	      }else if(vtId==4){
	    	    	  PersonnelCardOpteration("3");
	    	      }else if(vtId==5){
	    	    	  PersonnelCardOpteration("4");
	    	      }else if(vtId==6){
	    	    	  PersonnelCardOpteration("5");
	    	      }else if(vtId==7){
	    	    	  PersonnelCardOpteration("6");
	    	      }else{
	    	    	  PersonnelCardOpteration("7");
	    	      }
		    }
			@Override
			public void run() {
				// The whole call runs on this worker thread; results reach the UI only through
				// handler messages.
				super.run();
				callWeb();
			}
		}
			
			
			
	/**
	 * position indexes objsAreas, which is valid because mAreaName was filled from that list in
	 * the same order.
	 */
	class SpinnerAreaNameSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// The Chinese area name is stored whatever the device language, while the spinner may
			// show the English name.
			globaldata.gSelectPersonnelInfoDetail.setAreaIDString(objsAreas.get(position).getAreaIDString());
			globaldata.gSelectPersonnelInfoDetail.setAreaNameString(objsAreas.get(position).getAreaCHSNameString());

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	/**
	 * SAX handler that collects Item elements into AreaListdata records and records ErrCode. The
	 * list and errcode are static, so each parse replaces what the previous one left.
	 */
	public static class SAXXmlService extends DefaultHandler {
		public static int errcode=-1;
		private static ArrayList<AreaListdata> areaListdatasArr;
		private AreaListdata areaListdata = null;
		private String currentTag = null;
		private StringBuffer soapResults;

		
		public static ArrayList<AreaListdata> getAreasListInfos(String xml) throws Exception {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体
			try {
				// External entities are turned off before parsing; if the parser does not support
				// these features, the failure is logged and parsing goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final SAXParser parser = factory.newSAXParser();
			final SAXXmlService handler = new SAXXmlService();
			parser.parse(globaldata.readXmlInputStream(xml), handler);// 解析该文档
			// Returns the static list that startDocument created for this parse.
			return areaListdatasArr;
			}
			public void startDocument() throws SAXException {
				super.startDocument();
				// A fresh list per document keeps items from an earlier reply out of this result.
				areaListdatasArr = new ArrayList<AreaListdata>();// 初始化区域集合
			}

			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				// Each Item opens a new record that the child elements' values are written into.
				if (localName.equals("Item")) {
					areaListdata = new AreaListdata();
				}
				currentTag = localName;// 保存当前元素
				// Each start tag resets the buffer, so only text inside the most recently opened
				// element is collected.
				soapResults = new StringBuffer();
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
				super.endElement(uri, localName, qName);
				// currentTag is cleared at every end tag, so for <Item><AreaID>5</AreaID></Item>
				// the value "5" is stored at </AreaID> and nothing is read at </Item>.
				if (currentTag != null) {
					final String value = soapResults.toString();
					  // Tag names match case-insensitively; ErrCode text that is not an integer
					  // throws NumberFormatException, which ends the parse.
					  if("ErrCode".equalsIgnoreCase(currentTag)){
						  errcode = Integer.parseInt(value);  
					  }else if("AreaID".equalsIgnoreCase(currentTag)){
							areaListdata.setAreaIDString(value);
					  }else if("AreaEngName".equalsIgnoreCase(currentTag)){
							areaListdata.setAreaEngNameString(value);
					  }else if("AreaCHSName".equalsIgnoreCase(currentTag)){
							areaListdata.setAreaCHSNameString(value);
					  }
				}
				soapResults = null;
				currentTag = null;
				// Completed records are added when their Item closes, in document order, which
				// sets the spinner order.
				if (localName.equals("Item")) {
					areaListdatasArr.add(areaListdata);// Item结束时添加到区域集合
					areaListdata = null;
		            }
				}

			/**
			 * characters may be called several times for one text node, so pieces are appended
			 * until the element ends.
			 */
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
				if (currentTag != null) {
					final String tmp = new String(ch, start, length);
					soapResults.append(tmp);
					}
		          }
			public void endDocument() throws SAXException {
			}

	}
	
}
