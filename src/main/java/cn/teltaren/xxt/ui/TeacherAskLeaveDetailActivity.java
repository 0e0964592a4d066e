/*
 * Shows one leave request, passed as a serializable Ask4LeaveListBean under "leaveDetail", and
 * lets the teacher approve or reject it. fillData maps the status code to a label. The two buttons
 * keep their listeners only for status 0; codes 1 to 6 hide them. A tap records pendingAction,
 * shows a cancelable progress dialog and calls approveLeave with state 1 (agree) or 2 (reject).
 * onGetResult closes the dialog and, on a 100125 reply with state 1, hides the buttons and sets
 * the label from pendingAction.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;

import org.json.JSONObject;

/**
 * 审批界面
 */
public class TeacherAskLeaveDetailActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	private Button submitButton;
	private Button rejectButton;
	private TextView nameText;
	private TextView classText;
	private TextView dateText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView statusText;
	private TextView reasonText;
	private TextView phoneText;
	private TextView parentText;

	/**
	 * Set once in fillData; onClick reads its id for the approval request.
	 */
	private Ask4LeaveListBean leaveBean;

	// Track which button was pressed
	private static final int ACTION_NONE = 0;
	private static final int ACTION_AGREE = 1;
	private static final int ACTION_REJECT = 2;
	/**
	 * Kept from the tap until the reply and reset only on success. After a failed reply the old
	 * value stays until the next tap overwrites it.
	 */
	private int pendingAction = ACTION_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_ask_leave_detail);
		initViews();
		fillData();
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.btn_submit);
		rejectButton = (Button) findViewById(R.id.btn_reject);
		nameText = (TextView) findViewById(R.id.ask_leave_name);
		classText = (TextView) findViewById(R.id.ask_leave_user_class);
		dateText = (TextView) findViewById(R.id.ask_leave_user_date);
		startTimeText = (TextView) findViewById(R.id.ask_leave_user_start_time);
		endTimeText = (TextView) findViewById(R.id.ask_leave_user_end_time);
		statusText = (TextView) findViewById(R.id.ask_leave_user_state);
		reasonText = (TextView) findViewById(R.id.ask_leave_user_reason);
		phoneText = (TextView) findViewById(R.id.ask_leave_user_phone);
		parentText = (TextView) findViewById(R.id.ask_leave_user_parent);
	}

	@SuppressWarnings("null")
	private void fillData() {
		// Expects the starting intent to carry extras holding the bean under "leaveDetail".
		leaveBean = (Ask4LeaveListBean) getIntent().getExtras().getSerializable(
				"leaveDetail");
		if (leaveBean != null) {
			nameText.setText(leaveBean.getName());
			classText.setText(leaveBean.getClassName());
			// The date strings are parsed with Long.parseLong, and a non-numeric value throws
			// NumberFormatException, which nothing here catches.
			String resultDate = DateUtil.formatDateTime(
					DateUtil.getDate(Long.parseLong(leaveBean.getDt())));
			dateText.setText(resultDate);
			String resultStartTime = DateUtil.formatDateTime(
					DateUtil.getDate(Long.parseLong(leaveBean.getStartdt())));
			startTimeText.setText(resultStartTime);
			String resultEndTime = DateUtil.formatDateTime(
					DateUtil.getDate(Long.parseLong(leaveBean.getEnddt())));
			endTimeText.setText(resultEndTime);

			// Codes 1 to 6 each set a label and hide both buttons; only 0 attaches the listeners.
			// Any other code leaves the label unset and the buttons visible with no listener.
			if (leaveBean.getStatus() == 1) {
				statusText.setText("已查看");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 2) {
				statusText.setText("代请假");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 3) {
				statusText.setText("已取消");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 4) {
				statusText.setText("已过期");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 5) {
				statusText.setText("已同意");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 6) {
				statusText.setText("已拒绝");
				submitButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else if (leaveBean.getStatus() == 0) {
				statusText.setText("未查看");
				submitButton.setOnClickListener(this);
				rejectButton.setOnClickListener(this);
			}
			reasonText.setText(leaveBean.getContent());
			phoneText.setText(leaveBean.getPhone());
			parentText.setText(leaveBean.getParentName());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// isShown makes taps on hidden buttons do nothing.
		if (id == R.id.btn_submit && view.isShown()) {
			pendingAction = ACTION_AGREE;
			submitApproval(leaveBean.getId(), 1);
		} else if (id == R.id.btn_reject && view.isShown()) {
			pendingAction = ACTION_REJECT;
			submitApproval(leaveBean.getId(), 2);
		}
	}

	private void submitApproval(int id, int state) {
		DialogUtil.showProgressDialog(this, "正在操作中，请稍候...");
		// The user can dismiss the dialog while the request runs; the reply still updates the
		// screen when it arrives.
		DialogUtil.setDialogCancelable(true);
		AskLeaveApi.getInstance().approveLeave(this, this, String.valueOf(id), state);
	}

	@Override
	public void onGetResult(String actionName, String requestCMD,
			JSONObject jsonObject, int status) {
		// The progress dialog is closed before any checks, so every reply closes it, even one with
		// status 1.
		DialogUtil.closeProgressDialog();
		try {
			if (status == 1) {
				return;
			}
			// A null reply or a cmd of -1 shows the connection error toast. A missing "cmd" key
			// throws, and the empty catch below drops the exception.
			if (jsonObject != null && jsonObject.getInt("cmd") != -1) {
				if (status == 0) {
					// Replies for any other command are ignored without a message.
					if (jsonObject.getInt("cmd") == 100125) {
						if (!jsonObject.isNull("state")) {
							if (jsonObject.getInt("state") == 1) {
								submitButton.setVisibility(View.GONE);
								rejectButton.setVisibility(View.GONE);
								if (pendingAction == ACTION_REJECT) {
									statusText.setText("已拒绝");
								} else {
									statusText.setText("已同意");
								}
								pendingAction = ACTION_NONE;
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								if (!jsonObject.isNull("msg")) {
									ToastUtil.showToast(mContext,
											jsonObject.getString("msg"));
								} else {
									ToastUtil.showToast(mContext, "网络请求失败，请重试...");
								}
							}
						} else {
							ToastUtil.showToast(mContext, "操作失败，请重试...");
						}
					}
				}
			} else {
				ToastUtil.showToast(mContext, "网络连接出错，请重试...");
			}

		} catch (Exception e) {

		}
	}
}
