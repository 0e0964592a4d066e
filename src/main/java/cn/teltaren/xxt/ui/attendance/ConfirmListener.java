/*
 * Confirm button handler: returns the calendar's current time in milliseconds under the "dt" extra
 * with RESULT_OK and finishes, leaving ShareData as the change listeners last set it.
 */
package cn.teltaren.xxt.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmListener implements View.OnClickListener {
    final DateAndTimePickerActivity activity;

    ConfirmListener(DateAndTimePickerActivity dateAndTimePickerActivity) {
        this.activity = dateAndTimePickerActivity;
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        mIntent.putExtra("dt", activity.calendar.getTimeInMillis());
        activity.setResult(Activity.RESULT_OK, mIntent);
        activity.finish();
    }
}
