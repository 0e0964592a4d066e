/*
 * Keeps the activity's date fields and calendar in step with the DatePicker, refreshes the shown
 * text and stores the new time in ShareData.datePickerTime.
 */
package cn.teltaren.xxt.ui.attendance;

import android.widget.DatePicker;

import cn.teltaren.xxt.config.ShareData;

class DateChangedListener implements DatePicker.OnDateChangedListener {
    final DateAndTimePickerActivity activity;

    DateChangedListener(DateAndTimePickerActivity dateAndTimePickerActivity) {
        this.activity = dateAndTimePickerActivity;
    }
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        activity.myYear = year;
        activity.myMonthOfYear = monthOfYear;
        activity.myDayOfMonth = dayOfMonth;
        /* 更新calendar */
        activity.calendar.set(year, monthOfYear, dayOfMonth);

        /* 将页面TextView的显示更新为最新时间 */

        activity.time_textview.setText(activity.format.format(activity.calendar
                .getTime()));
        ShareData.getInstance().datePickerTime = activity.calendar.getTimeInMillis();
    }
}
