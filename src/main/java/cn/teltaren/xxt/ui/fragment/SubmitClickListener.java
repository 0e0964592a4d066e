/*
 * Confirm button of the batch approval dialog. Agreed and rejected tick lists are read from the
 * fragment.
 */
package cn.teltaren.xxt.ui.fragment;

import android.app.AlertDialog;
import android.view.View;

/**
 * 批量审批确认框的“确定”：先提交同意的请假，没有同意的则提交拒绝的；同意的回复成功后页面再提交拒绝的。
 */
class SubmitClickListener implements View.OnClickListener {

    final TeacherAskLeaveUnCheckedFragment fragment;
    final AlertDialog dialog;

    SubmitClickListener(TeacherAskLeaveUnCheckedFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String agreeIds = fragment.getSelectedIds(1);
        // approveState is 1 when any agreed request is ticked, otherwise 2. For example, with no
        // agreed ids but some rejected ones, state 2 is submitted with the rejected ids.
        fragment.approveState = agreeIds.isEmpty() ? 2 : 1;
        String ids = agreeIds.isEmpty() ? fragment.getSelectedIds(2) : agreeIds;
        // With nothing ticked either way, no request is sent, but approveState has already been
        // set to 2.
        if (!ids.isEmpty()) {
            fragment.submitApproval(ids, fragment.approveState);
        }
    }
}
