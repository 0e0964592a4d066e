package cn.teltaren.xxt.msgnotify.widget;

import android.widget.PopupWindow;

/**
 * 发通知页的定时发送时间选择窗（发起页只持有它）。
 */
public class SelectTimePopupWindow extends PopupWindow {
}
