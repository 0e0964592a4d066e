/*
 * Cancel button handler for the picker: resets the shared datePickerTime to 0 and closes the
 * activity without setting a result, as onBackPressed does.
 */
package cn.teltaren.xxt.ui.attendance;

import android.view.View;

import cn.teltaren.xxt.config.ShareData;

class CancelListener implements View.OnClickListener {
    final DateAndTimePickerActivity activity;

    CancelListener(DateAndTimePickerActivity dateAndTimePickerActivity) {
        this.activity = dateAndTimePickerActivity;
    }
    @Override
    public void onClick(View v) {
        ShareData.getInstance().datePickerTime = 0;
        activity.finish();
    }
}
