/*
 * Maps a tapped tool cell to a page. The adapter's items are string resource ids, and each is
 * compared in turn with R.string constants. Users of type 1 count as teachers and get different
 * homework and notice pages from other users.
 */
package cn.teltaren.xxt.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.navigation.IntentHelper;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.msgnotify.ui.ParentMsgNotifyListActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherCreateMsgNotifyActivity;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.ui.TeacherAskLeaveInfoActivity;
import cn.teltaren.xxt.ui.ZheJiangHomeToolsActivity;
import cn.teltaren.xxt.ui.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.homework.create.ChooseHomeWorkTypeActivity;

/**
 * 浙江首页小工具：按格子上的工具名称（字符串资源 id）打开对应功能，教师与家长各去自己的页面；
 * “添加”打开工具选择页。本版本没有页面的工具（发短信、校园公告、点击拨号、考勤查询）点击无反应。
 */
class ToolItemClickListener implements AdapterView.OnItemClickListener {

	private final ZheJiangHomeFragment fragment;

	ToolItemClickListener(ZheJiangHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unboxing assumes every adapter item is an Integer. A null item throws
		// NullPointerException.
		int tool = (Integer) parent.getAdapter().getItem(position);
		Activity activity = fragment.getActivity();
		// The role is read from a static field of ZheJiangHomeFragment, so that field must be set
		// before any tool is tapped.
		boolean teacher = ZheJiangHomeFragment.currentRole.getUserType() == 1;
		// The tool to add more tools opens the tool selection page for every role.
		if (tool == R.string.tools_add) {
			IntentHelper.startActivityOfClass(activity, ZheJiangHomeToolsActivity.class);
		} else if (tool == R.string.tools_5) {
			// The course and exam tools go through fragment methods instead of starting an
			// activity here.
			fragment.openClassCourse();
		} else if (tool == R.string.tools_21) {
			fragment.openExamList();
		} else if (tool == R.string.tools_3) {
			IntentHelper.startActivityOfClass(activity, teacher ? ChooseHomeWorkTypeActivity.class : HomeworkListActivity.class);
		} else if (tool == R.string.tools_4) {
			IntentHelper.startActivityOfClass(activity, teacher ? TeacherCreateMsgNotifyActivity.class : ParentMsgNotifyListActivity.class);
		} else if (tool == R.string.tools_6) {
			IntentHelper.startActivityOfClass(activity, ClassAlbumActivity.class);
		} else if (tool == R.string.tools_7) {
			// The leave page opens for teachers and other users alike.
			IntentHelper.startActivityOfClass(activity, TeacherAskLeaveInfoActivity.class);
		}
	}
}
