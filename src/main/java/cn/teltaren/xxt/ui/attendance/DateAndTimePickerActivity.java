/*
 * Lets the user pick an attendance date and time and shows the choice formatted above the pickers.
 * The calendar starts at the current time; DateChangedListener and TimeChangedListener write into
 * the shared calendar and the my* fields, refresh time_textview and copy the time into
 * ShareData.datePickerTime. Confirm returns the calendar's milliseconds as the "dt" result, while
 * Cancel and Back reset datePickerTime to 0 and finish.
 */
package cn.teltaren.xxt.ui.attendance;

import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DateAndTimePickerActivity
 * @Description: 考勤时间选择页面
 */
public class DateAndTimePickerActivity extends XXTBaseActivity {

    /**
     * Last chosen date, kept so TimeChangedListener can rebuild the full date when only the hour
     * and minute change; the month is 0-based, as in Calendar.
     */
    int myYear;
    int myMonthOfYear;
    int myDayOfMonth;

    SimpleDateFormat format = null;

    /**
     * Shared by both change listeners and ConfirmListener, so it holds the exact value returned on
     * confirm.
     */
    Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    TextView time_textview;

    /* 重写onCreate方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datepicker_layout);

        /*
         * getInstance()使用当前的时区和语言环境，根据当前的时间，建立一个日历对象
         */
        calendar = Calendar.getInstance();

        long datelong = calendar.getTimeInMillis();
        Date currtime = new Date(datelong);
        calendar.setTime(currtime);

        myYear = calendar.get(Calendar.YEAR);

        /*
         * Calendar的月份从0开始，与DatePicker一致
         */
        myMonthOfYear = calendar.get(Calendar.MONTH);

        myDayOfMonth = calendar.get(Calendar.DATE);

        /* 得到datePcker对象 */
        datePicker = (DatePicker) findViewById(R.id.dpPicker);

        /* 得到timePicker对象 */
        timePicker = (TimePicker) findViewById(R.id.tpPicker);

        /* 得到显示时间和日期的文本框 */
        time_textview = (TextView) findViewById(R.id.time_textview);
        findViewById(R.id.create_text).setOnClickListener(new ConfirmListener(this));

        findViewById(R.id.create_btn_back).setOnClickListener(new CancelListener(this));

        // Shared with the listeners; shows the date with 年, 月 and 日 and a 24-hour HH:mm time, even
        // though the TimePicker is set to 12-hour mode below.
        format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

        /*
         * 对DatePicker进行初始化,其第一个参数为当前的年，第二个参数为当前的月，第三个参数为当前月的天 最后一个为当日期改变后的监听
         */
        datePicker.init(myYear, myMonthOfYear, myDayOfMonth, new DateChangedListener(this));
        time_textview.setText(format.format(calendar.getTime()));
        timePicker.setIs24HourView(false);
        timePicker.setOnTimeChangedListener(new TimeChangedListener(this));
    }


    /*
     * 返回键：清除已选择的时间并关闭页面
     */
    @Override
    public void onBackPressed() {
        ShareData.getInstance().datePickerTime = 0;
        finish();
    }

}
