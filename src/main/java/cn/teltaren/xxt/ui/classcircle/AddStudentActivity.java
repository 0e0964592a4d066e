/*
 * Builds a small form in code (student name, parent phone, add button) and sends one invite
 * request once both fields are filled. The server's message is always shown, and a state of 1
 * closes the page with a result set.
 */
package cn.teltaren.xxt.ui.classcircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.http.setting.SettingApi;

import org.json.JSONObject;

/**
 * 给班级添加新学生并邀请家长（100724，isNewStudent 1）：成功后以结果码 101 返回班级管理页。
 */
public class AddStudentActivity extends Activity implements View.OnClickListener, ResultCallback {

	private EditText nameEdit;
	private EditText phoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameEdit = new EditText(this);
		nameEdit.setHint("学生姓名");
		phoneEdit = new EditText(this);
		phoneEdit.setHint("家长手机号");
		Button add = new Button(this);
		add.setText("添加");
		add.setOnClickListener(this);
		layout.addView(nameEdit);
		layout.addView(phoneEdit);
		layout.addView(add);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		if (name.length() == 0 || phone.length() == 0) {
			ToastUtil.showToast(this, "请填写学生姓名和家长手机号");
			return;
		}
		// classId comes from the intent and is 0 when missing. The student id goes as an empty
		// string, and this activity receives the reply.
		SettingApi.getInstance().inviteJoin(this, getIntent().getIntExtra("classId", 0), "", 1, 1, phone, 0, name, this);
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		// A non-zero status or a null result counts as a network error. The form stays open with
		// its input, so the user can tap again.
		if (status != 0 || result == null) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
			return;
		}
		// msg is shown whether or not the add succeeded. Only state 1 ends the page.
		ToastUtil.showToast(this, result.optString("msg"));
		if (result.optInt("state") == 1) {
			setResult(101);
			finish();
		}
	}
}
