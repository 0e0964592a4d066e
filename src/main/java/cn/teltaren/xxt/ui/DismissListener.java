/*
 * Reads the popup's selected index when it closes, shows that name in the type view and filters
 * the activity's list by the matching attendance code.
 */
package cn.teltaren.xxt.ui;

import android.widget.PopupWindow;

/**
 * 考勤明细的类型列表关闭时，按选中的类型过滤名单。列表各项依次为：全部、旷课、早退、事假、病假、
 * 迟到、正常、其他、未打卡，对应的考勤类型见 TYPES（全部为 -100）。
 */
class DismissListener implements PopupWindow.OnDismissListener {

	private static final int[] TYPES = { -100, 6, 2, 5, 4, 1, 0, 7, 3 };

	final ZJMTeacherAttendanceDetailActivity activity;

	DismissListener(ZJMTeacherAttendanceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		int index = activity.typePopup.getSelectIndex();
		// An index out of range or a list not yet loaded leaves both the label and the list
		// unchanged; typeNames must be in the same order as TYPES.
		if (index >= 0 && index < TYPES.length && activity.items != null) {
			activity.typeView.setText(activity.typeNames.get(index));
			activity.filterByType(TYPES[index]);
		}
	}
}
