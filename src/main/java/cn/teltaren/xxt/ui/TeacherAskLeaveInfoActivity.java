/*
 * Hosts two tabs, unchecked requests (index 0) and history (index 1), switched by a radio group
 * through FragmentTabAdapter. It also drives batch approval over EventBus with ApprovalEvent. The
 * header's entry button switches to batch mode and posts INIT; the batch view posts UPLOAD. Back,
 * from the header image or the hardware key, first leaves batch mode and posts FINISH, and
 * otherwise closes the screen. The activity also receives ApprovalEvents on the main thread to
 * reset the header. It registers with EventBus in onCreate and unregisters in onDestroy.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bus.event.ApprovalEvent;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes;
import cn.teltaren.xxt.ui.fragment.TeacherAskLeaveHistoryFragment;
import cn.teltaren.xxt.ui.fragment.TeacherAskLeaveUnCheckedFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批通知主界面
 */
public class TeacherAskLeaveInfoActivity extends XXTBaseFragmentActivity
		implements View.OnClickListener {

	private FragmentTabAdapter tabAdapter;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView backImage;
	private RadioButton uncheckedRadio;
	private TextView batchAskLeaveButton;
	private TextView batchAskLeaveView;

	private final static int REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.teacher_ask_leave_info_activity);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ApprovalEvent event) {
	}

	/**
	 * FINISH shows the entry button, and NONE hides both header controls; INIT and UPLOAD leave
	 * the header as it is. Because this activity is registered, the FINISH events it posts itself
	 * arrive here too.
	 */
	public void onEventMainThread(ApprovalEvent event) {
		if (ApprovalEventTypes.ApprovalAction.FINISH == event.getAction()) {
			batchAskLeaveButton.setVisibility(View.VISIBLE);
			batchAskLeaveView.setVisibility(View.GONE);
		} else if(ApprovalEventTypes.ApprovalAction.NONE == event.getAction()){
			batchAskLeaveButton.setVisibility(View.GONE);
			batchAskLeaveView.setVisibility(View.GONE);
		}
	}

	public Handler handler = new Handler();

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.btn_back);
		uncheckedRadio = (RadioButton) findViewById(R.id.uncheck_rb);
		batchAskLeaveButton = (TextView) findViewById(R.id.teacher_bath_ask_leave_btn);
		batchAskLeaveView = (TextView) findViewById(R.id.teacher_bath_ask_leave);
		Intent intent = getIntent();
		Ask4LeaveList list = (Ask4LeaveList) intent
				.getSerializableExtra("Ask4LeaveList");
		// A passed list with items seeds the unchecked tab through newInstance; otherwise a plain
		// instance is added.
		if (list != null && list.getItems().size() > 0) {
			TeacherAskLeaveUnCheckedFragment fragment = new TeacherAskLeaveUnCheckedFragment();
			fragments
					.add(TeacherAskLeaveUnCheckedFragment.newInstance(list));
		} else {
			fragments.add(new TeacherAskLeaveUnCheckedFragment());
		}
		// Order sets the tab indexes that updateBatchVisibility compares against: the unchecked
		// tab is 0 and history is 1.
		fragments.add(new TeacherAskLeaveHistoryFragment());
		tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.teacher_ask_leave_content_fl,
				(RadioGroup) this.findViewById(R.id.teacher_ask_leave_radiogroup));
		backImage.setOnClickListener(this);
		batchAskLeaveButton.setOnClickListener(this);
		batchAskLeaveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// While in batch mode, the first press only leaves it and posts FINISH; a second press
			// closes the activity.
			if (batchAskLeaveView.isShown()) {
				batchAskLeaveButton.setVisibility(View.VISIBLE);
				batchAskLeaveView.setVisibility(View.GONE);
				EventBus.getDefault().post(
						new ApprovalEvent(ApprovalEventTypes.ApprovalAction.FINISH, null, 0, 0));
			} else {
				TeacherAskLeaveInfoActivity.this.finish();
			}
		} else if (v.getId() == R.id.teacher_bath_ask_leave_btn) {
			batchAskLeaveButton.setVisibility(View.GONE);
			batchAskLeaveView.setVisibility(View.VISIBLE);
			EventBus.getDefault().post(new ApprovalEvent(ApprovalEventTypes.ApprovalAction.INIT, null, 0, 0));
		} else if (v.getId() == R.id.teacher_bath_ask_leave) {
			EventBus.getDefault().post(new ApprovalEvent(ApprovalEventTypes.ApprovalAction.UPLOAD, null, 0, 0));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (batchAskLeaveView.isShown()) {
				batchAskLeaveButton.setVisibility(View.VISIBLE);
				batchAskLeaveView.setVisibility(View.GONE);
				EventBus.getDefault().post(
						new ApprovalEvent(ApprovalEventTypes.ApprovalAction.FINISH, null, 0, 0));
			} else {
				TeacherAskLeaveInfoActivity.this.finish();
			}
			// Returning true consumes the back key, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新未审批的条数
	 * 
	 */
	final void updateUncheckedCount(int count) {
		// For example, a count of 3 shows "未审批(3)".
		uncheckedRadio.setText("未审批(" + count + ")");
	}

	final void updateBatchVisibility(int checkedId) {
		// For example, checkedId 2 on tab 0 shows the entry button. checkedId 1 on tab 0, or any
		// value on tab 1, hides both controls.
		if(checkedId > 1 && tabAdapter.getCurrentTab() == 0){
			batchAskLeaveButton.setVisibility(View.VISIBLE);
			batchAskLeaveView.setVisibility(View.GONE);
		}else{
			batchAskLeaveButton.setVisibility(View.GONE);
			batchAskLeaveView.setVisibility(View.GONE);	
		}

	}
}
