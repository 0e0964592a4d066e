/*
 * Reloads votes for the chosen group from the start. indexOfChild counts every child of the group,
 * so a non-button child placed before the buttons would shift the numbers.
 */
package cn.teltaren.xxt.ui.vote;

import android.widget.RadioGroup;

/** 老师切换投票分组：第 n 个选项即 requestType n，列表从头重载。 */
class VoteCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	private final VoteListActivity activity;

	VoteCheckedChangeListener(VoteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.requestType = group.indexOfChild(group.findViewById(checkedId)) + 1;
		activity.loadType = -1;
		activity.lastId = 0;
		activity.loadVotes();
	}
}
