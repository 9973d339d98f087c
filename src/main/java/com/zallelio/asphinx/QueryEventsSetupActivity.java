/*
 * Lets the user pick a date range, choose between card events and device events, and optionally
 * enter a name and card number, then opens OldEventsResultActivity. The choices are handed over
 * through static globaldata fields, not through the intent. init fills the range with seven days
 * ago through today and publishes those dates at once. The query button rejects ranges longer than
 * 60 days and otherwise republishes the settings before starting the result screen.
 * isCardEventsBoolean drives two checkboxes that show opposite states.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelio.xmldata.globaldata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查询设置
 */
public class QueryEventsSetupActivity extends Activity {
	private Button mCancelButton,mqueryoldevents;
	private CheckBox msetupDeviceCheckBox,msetupEventsCheckBox;
	private TextView mTextView_startTime,mTextView_endTime,mTextView_name,mTextView_cardno;
	private LinearLayout msetup_startTime,msetup_endTime;
	/**
	 * True selects card events; the events box shows this value and the device box shows its
	 * inverse.
	 */
	private Boolean isCardEventsBoolean=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_events_setup);
        System.gc();
        findViewById();
        setListener();
        init();
	}
	 /**
     * 初始化控件
     */
	private void findViewById(){
		mCancelButton=(Button)findViewById(R.id.uCancel);
		mqueryoldevents=(Button)findViewById(R.id.bt_query_oldevents);
		msetupDeviceCheckBox=(CheckBox)findViewById(R.id.setupDeviceCheckBox);
		msetupEventsCheckBox=(CheckBox)findViewById(R.id.setupEventsCheckBox);
		msetup_startTime=(LinearLayout)findViewById(R.id.setup_startTime);
		msetup_endTime=(LinearLayout)findViewById(R.id.setup_endTime);
		mTextView_startTime=(TextView)findViewById(R.id.textview_startTime);
		mTextView_endTime=(TextView)findViewById(R.id.textview_endTime);
		mTextView_name=(TextView)findViewById(R.id.textview_name);
		mTextView_cardno=(TextView)findViewById(R.id.textview_cardno);
    }
    /*比较时间差*/
	public static long getDaySub(String beginDateStr,String endDateStr)
    {
		// Returns the whole days from begin to end, truncated by integer division, so dates seven
		// days apart give 7. If either string fails to parse, the result stays 0, and an end
		// before the begin gives a negative count.
		long day=0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
        java.util.Date beginDate;
		try {
			beginDate = format.parse(beginDateStr);
			java.util.Date endDate= format.parse(endDateStr);
			day=(endDate.getTime()-beginDate.getTime())/(24*60*60*1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return day;
    }
    /**
     * 为组件添加监听事件
     */
    private void setListener(){
    	mCancelButton.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
				QueryEventsSetupActivity.this.finish();
			}
    	});
    	mqueryoldevents.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			// More than 60 days shows an error and stays on this screen; 60 days or fewer
    			// publishes the settings and opens the results.
    			if(QueryEventsSetupActivity.getDaySub(mTextView_startTime.getText().toString(),mTextView_endTime.getText().toString())>60){
    				Toast.makeText(QueryEventsSetupActivity.this, QueryEventsSetupActivity.this.getString(R.string.gsInputTimeError),Toast.LENGTH_SHORT).show();
    			}else{
					globaldata.gsetupCardEventBoolean=isCardEventsBoolean;
					globaldata.gsetupStartString=mTextView_startTime.getText().toString();
					globaldata.gsetupEndString=mTextView_endTime.getText().toString();
					// Name and card number are published only for card events; for device events
					// the globals keep the values an earlier query left there.
					if(isCardEventsBoolean){
						globaldata.gSetupNameStr=mTextView_name.getText().toString().trim();
						globaldata.gSetupCardNoStr=mTextView_cardno.getText().toString().trim();
					}
					Intent intent= new Intent(QueryEventsSetupActivity.this,OldEventsResultActivity.class);
					QueryEventsSetupActivity.this.startActivity(intent);
    			}
			}
    	});
    	msetupDeviceCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A CheckBox toggles its own check on click, so each handler flips the flag and
				// sets only the other box, which keeps the pair opposite.
				isCardEventsBoolean=!isCardEventsBoolean;
				msetupEventsCheckBox.setChecked(isCardEventsBoolean);
			}
    	});
    	msetupEventsCheckBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isCardEventsBoolean=!isCardEventsBoolean;
				msetupDeviceCheckBox.setChecked(!isCardEventsBoolean);
			}
    	});
    	msetup_startTime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();  
	            DatePickerDialog dialog = new DatePickerDialog(QueryEventsSetupActivity.this,  
	                    AlertDialog.THEME_HOLO_LIGHT,// 主题
	                    new DatePickerDialog.OnDateSetListener() {  
	      
	                        @Override  
	                        public void onDateSet(DatePicker dp, int year,  
	                        		int monthOfYear, int dayOfMonth) {  
	                            // monthOfYear is zero-based, so it is incremented, and month and
	                            // day are zero-padded to match the yyyy-MM-dd pattern that
	                            // getDaySub parses; month index 2 and day 5 give "-03-05".
	                            String tempString=(year+"-"+((monthOfYear+1)<10?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth));  
	                            mTextView_startTime.setText(tempString);
	                        }  
	                    },  
	                    c.get(Calendar.YEAR), // 传入年份  
	                    c.get(Calendar.MONTH), // 传入月份  
	                    c.get(Calendar.DAY_OF_MONTH) // 传入天数  
	                    );
	            dialog.setTitle("Please select date");
	            dialog.show();
			}
    	});
    	msetup_endTime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same picker as for the start date, opened on today's date, but it writes the end
				// field.
				Calendar c = Calendar.getInstance();  
	            DatePickerDialog dialog = new DatePickerDialog(QueryEventsSetupActivity.this,  
	                    AlertDialog.THEME_HOLO_LIGHT,// 主题
	                    new DatePickerDialog.OnDateSetListener() {  
	      
	                        @Override  
	                        public void onDateSet(DatePicker dp, int year,  
	                        		int monthOfYear, int dayOfMonth) {  
	                            String tempString=(year+"-"+((monthOfYear+1)<10?"0"+(monthOfYear+1):(monthOfYear+1))+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth));  
	                            mTextView_endTime.setText(tempString);
	                        }  
	                    },  
	                    c.get(Calendar.YEAR), // 传入年份  
	                    c.get(Calendar.MONTH), // 传入月份  
	                    c.get(Calendar.DAY_OF_MONTH) // 传入天数  
	                    );
	            dialog.setTitle("Please select date");
	            dialog.show();
			}
    	});
    }
    /**
     * 参数初始化
     */
    private void init(){
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String endDateString=sdf.format(new Date());  
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date());
        // Start defaults to seven days before today, giving a 7-day range that passes the 60-day
        // check.
        cal.add(Calendar.DAY_OF_MONTH, -7);
        String startDateString = sdf.format(cal.getTime());  
        mTextView_startTime.setText(startDateString);
        mTextView_endTime.setText(endDateString);
        // Published here as well, so globaldata holds the default range even before the query
        // button is pressed.
        globaldata.gsetupStartString=mTextView_startTime.getText().toString();
		globaldata.gsetupEndString=mTextView_endTime.getText().toString();
		msetupDeviceCheckBox.setChecked(!isCardEventsBoolean);
		msetupEventsCheckBox.setChecked(isCardEventsBoolean);
		mTextView_name.setText("");
		mTextView_cardno.setText("");
    }
}
