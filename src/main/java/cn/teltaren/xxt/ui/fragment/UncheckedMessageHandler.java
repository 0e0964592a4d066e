/*
 * Turns message 1 posted to this handler into the batch approval confirmation dialog.
 */
package cn.teltaren.xxt.ui.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * 待审批页面的消息：1 为提交批量审批，弹出确认框。
 */
class UncheckedMessageHandler extends Handler {

    final TeacherAskLeaveUnCheckedFragment fragment;

    UncheckedMessageHandler(TeacherAskLeaveUnCheckedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored. With the no-argument Handler constructor, messages are
        // handled on the looper of the thread that created the handler.
        if (msg.what == 1) {
            fragment.showBatchDialog();
        }
    }
}
