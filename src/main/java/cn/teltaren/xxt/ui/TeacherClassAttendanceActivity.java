/*
 * Shows the attendance layout with no lookups, requests or click handling.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.view.View;

import cn.teltaren.xxt.R;

public class TeacherClassAttendanceActivity extends XXTBaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_attendance_info);
	}

	@Override
	public void onClick(View v) {
		
	}

}
