/*
 * Lets the user pick a date and a 24-hour time, then returns it as epoch millis under
 * "selected_date" with RESULT_OK. One shared Calendar, first set from the "selected_date" extra,
 * is updated by both pickers. The confirm button checks it against a lower bound chosen by
 * "from_type" before the screen finishes.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.text.time.TimeUtils;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DatePickerActivity 
 * @Description: 选择时间（带时分）
 *
 */
public class DatePickerActivity extends BaseActivity{
	/**
	 * Last picked year, zero-based month (as Calendar.MONTH) and day. The date listener writes
	 * them and the time listener reads them, so a time change keeps the chosen date.
	 */
	int myYear; 
	int myMonthOfYear; 
	int myDayOfMonth;
	Calendar calendar;
	TextView time_textview;
	SimpleDateFormat format = null;
	//已选日期
	private long time;
	//日期类型
	private int fromType;
	
	/**
	 * Recognised "from_type" values. 102 sets the lower bound to TimeUtils.getDayStartMillis(),
	 * and 103 sets it to the passed-in time. Any other value uses the current time.
	 */
	private static final int SELECT_RECEIVE_TIME = 102;
	private static final int ISSRREWARDTIME = 103;




	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		// Without the extra the pickers open at the current time, and from_type falls back to 0,
		// which uses the "now" bound.
		time = intent.getLongExtra("selected_date", System.currentTimeMillis());
		fromType = intent.getIntExtra("from_type", 0);
	}

	@Override
	protected int getLayout() {
		return R.layout.datepicker_layout;
	}

	@Override
	protected void findWidgets() {
		
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("选择时间", "确定");
		calendar = Calendar.getInstance();
		Date date = new Date(time);
		calendar.setTime(date);
		myYear  = calendar.get(Calendar.YEAR); 
		myMonthOfYear  = calendar.get(Calendar.MONTH); 
		myDayOfMonth  = calendar.get(Calendar.DATE);
		DatePicker dp = (DatePicker) findViewById(R.id.dpPicker);
		TimePicker tp = (TimePicker) findViewById(R.id.tpPicker);
		time_textview = (TextView) findViewById(R.id.time_textview);
		findViewById(R.id.tv_common_right1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked instant also keeps the seconds and millis of the initial time,
				// because neither listener resets those fields.
				long current = calendar.getTimeInMillis();
				//确定可选的最早时间
				long compare;
				if(fromType==SELECT_RECEIVE_TIME){
					compare = TimeUtils.getDayStartMillis();
				}else if(fromType==ISSRREWARDTIME){
					compare=time;
				}
				else{
					compare = System.currentTimeMillis();
				}
				// For example, with type 103 and a start time of 10:00, choosing 09:30 the same
				// day gives current < compare, so the start-time toast shows and nothing is
				// returned.
				if(fromType==ISSRREWARDTIME){
					if(current<compare){
						ToastUtil.showToast(mContext, "不能选择开始时间之前的日期");
						return;
					}
				}else{
					if(current<compare){
						ToastUtil.showToast(mContext, "不能选择当前日期之前的日期");
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("selected_date", current);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		//设置时间初始值
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		dp.init(myYear,myMonthOfYear,myDayOfMonth, new DatePicker.OnDateChangedListener() { 
		    @Override 
		    public void onDateChanged(DatePicker dp, int year, int monthOfYear, int dayOfMonth) { 
		        myYear = year; 
		        myMonthOfYear = monthOfYear; 
		        myDayOfMonth = dayOfMonth; 
		        // This three-argument set changes only the date fields, so the hour and minute
		        // already chosen stay as they were.
		        calendar.set(year, monthOfYear, dayOfMonth);
		        time_textview.setText(format.format(calendar.getTime()));
		    } 
		});
		time_textview.setText(format.format(calendar.getTime()));
		//设置24小时制
		tp.setIs24HourView(true);
		//设置默认时间，小时、分钟
		tp.setCurrentHour(calendar.getTime().getHours());
		tp.setCurrentMinute(calendar.getTime().getMinutes());
		//监听TimePicker时间改变
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// A month of 0 here is shown as "01" by the MM pattern.
				calendar.set(myYear, myMonthOfYear, myDayOfMonth, hourOfDay, minute);
		        time_textview.setText(format.format(calendar.getTime()));
			}
		});
		
	}

}
