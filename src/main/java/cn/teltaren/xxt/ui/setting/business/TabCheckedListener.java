/*
 * Calls loadData(1) on any tab change; checkedId is not passed on, so the activity must read the
 * current tab itself.
 */
package cn.teltaren.xxt.ui.setting.business;

import android.widget.RadioGroup;

/**
 * 广州版业务列表：切换“未审核/已审核”标签时重画标签并重新加载列表。
 */
class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final BusinessListActivityGz activity;

	TabCheckedListener(BusinessListActivityGz activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.loadData(1);
	}
}
