/*
 * Screen for editing a class introduction. getIntentData reads the class id, and findWidgets
 * builds a four-line EditText in code and prefills it with the passed text. initComponent sets up
 * a titled bar with a save button, and initListener wires back to finish and save to a
 * check-then-send. The activity is its own ResultCallback, so onGetResult closes the loading
 * dialog shown before the request and then either shows a toast or returns the trimmed text.
 */
package cn.teltaren.xxt.classmsg.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import org.json.JSONObject;

/**
 * 编辑班级简介：带 "classId"、"introduce" 打开；保存（100227）成功后以 RESULT_OK 返回，
 * "introduce" 为新的简介。
 */
public class ClassIntroduceEditActivity extends BaseActivity implements ResultCallback {

	private EditText introduceEdit;
	private long classId;

	@Override
	protected int getLayout() {
		// 界面在 findWidgets 中创建
		return 0;
	}

	@Override
	protected void getIntentData() {
		// Defaults to 0 when the extra is missing, and the request then goes out with "0" as the
		// id.
		classId = getIntent().getLongExtra("classId", 0);
	}

	@Override
	protected void findWidgets() {
		introduceEdit = new EditText(this);
		introduceEdit.setMinLines(4);
		introduceEdit.setText(getIntent().getStringExtra("introduce"));
		base_content.addView(introduceEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("班级简介", "保存");
	}

	@Override
	protected void initListener() {
		tv_public_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trims before checking, so input made only of spaces is rejected as empty.
				String content = introduceEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showToast(mContext, "班级简介不能为空");
					return;
				}
				showLoading("正在保存...");
				// The activity serves as both the context and the callback, so the reply arrives
				// in onGetResult.
				ContactsRequestApi.getInstance().updateGroupIntro(ClassIntroduceEditActivity.this,
						String.valueOf(classId), "", content, ClassIntroduceEditActivity.this);
			}
		});
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int error) {
		// Runs first so that the loading dialog is dismissed on every path, success or failure.
		closeDialog();
		if (error != 0 || result == null) {
			ToastUtil.showToast(mContext, "网络连接出错，请重试...");
			return;
		}
		// Any state other than 1 counts as a failure, and the reply's msg is shown as is.
		if (result.optInt("state") != 1) {
			ToastUtil.showToast(mContext, result.optString("msg"));
			return;
		}
		// Re-reads and trims the field for the result extra.
		setResult(RESULT_OK, new Intent().putExtra("introduce", introduceEdit.getText().toString().trim()));
		finish();
	}
}
