/*
 * Applies a new hour and minute to the calendar, rebuilding the date from the activity's stored
 * my* fields, then updates ShareData and the shown text.
 */
package cn.teltaren.xxt.ui.attendance;

import android.widget.TimePicker;

import cn.teltaren.xxt.config.ShareData;

class TimeChangedListener implements TimePicker.OnTimeChangedListener {
    final DateAndTimePickerActivity activity;

    TimeChangedListener(DateAndTimePickerActivity dateAndTimePickerActivity) {
        this.activity = dateAndTimePickerActivity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay runs from 0 to 23 even though the picker shows 12-hour mode, so choosing 2 PM
        // sets 14.
        activity.calendar.set(activity.myYear, activity.myMonthOfYear, activity.myDayOfMonth,
                hourOfDay, minute);
        ShareData.getInstance().datePickerTime = activity.calendar.getTimeInMillis();
        activity.time_textview.setText(activity.format.format(activity.calendar
                .getTime()));
    }
}
