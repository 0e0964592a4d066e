/*
 * Reads the bean from the adapter at the tapped position rather than from the activity's own list,
 * so whatever rows are currently shown decide the student. The student's id and name travel as
 * stuId and stuName; a null item opens nothing.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.GDStudentAttendanceListBean;

/**
 * 考勤明细中点一名学生，打开他的考勤记录。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	final ZJMTeacherAttendanceDetailActivity activity;

	ItemClickListener(ZJMTeacherAttendanceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GDStudentAttendanceListBean bean = (GDStudentAttendanceListBean) parent.getItemAtPosition(position);
		if (bean != null) {
			Intent intent = new Intent(activity, GDStudentsAttendanceStatusDetailActivity.class);
			intent.putExtra("stuId", bean.getUserId());
			intent.putExtra("stuName", bean.getUserName());
			activity.startActivity(intent);
		}
	}
}
