/*
 * Handles a tap on the teaching-notice list by opening the detail page. The row position is
 * shifted by one to skip the header, and the bean and the activity's message type are passed along
 * as extras.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.NotifyListBean;

/**
 * 教学通知列表点击：打开通知详情（列表第 0 行是下拉头部）。
 */
class MsgItemClickListener implements AdapterView.OnItemClickListener {

	private final JXTeacherMsgNotifyListActivity activity;

	MsgItemClickListener(JXTeacherMsgNotifyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's row 0 is the header, so tapping row 3 reads adapter item 2.
		NotifyListBean bean = activity.notifyAdapter.getItem(position - 1);
		// A null item opens nothing.
		if (bean != null) {
			Intent intent = new Intent(activity.context, TeacherMsgNotifyDetailActivity.class);
			intent.putExtra("java_bean", bean);
			// The detail page gets the list's current msgType, not a value from the bean.
			intent.putExtra("msgNotifyType", activity.msgType);
			activity.startActivity(intent);
		}
	}
}
