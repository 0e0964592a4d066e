/*
 * Cancel button of the batch approval confirmation dialog.
 */
package cn.teltaren.xxt.ui.fragment;

import android.app.AlertDialog;
import android.view.View;

/**
 * 批量审批确认框的“取消”：关闭确认框，勾选保留。
 */
class CancelClickListener implements View.OnClickListener {

    final TeacherAskLeaveUnCheckedFragment fragment;
    final AlertDialog dialog;

    CancelClickListener(TeacherAskLeaveUnCheckedFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses the dialog. Nothing is submitted and the fragment's ticks stay as they
        // were.
        dialog.dismiss();
    }
}
