/*
 * Shows a teacher's class schedules in a pull-to-refresh list and lets the teacher edit one, clear
 * one or add a new one. Resuming the screen, pulling the list, or getting an OK result for request
 * code 101 all send the same teacher-class request, and onGetResult handles both that reply
 * ("100305") and the clear reply ("100302"). The adapter receives mHandler and posts
 * CANCEL_SCHEDULE or UPDATE_SCHEDULE with the chosen bean as msg.obj. The handler stores that bean
 * in focusScheduleListBean, which the clear dialog and the later delete reply both read.
 */
package cn.teltaren.xxt.schedule.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.ui.UiUtil;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassList;
import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;
import cn.teltaren.xxt.http.schedule.ScheduleRequestApi;
import cn.teltaren.xxt.schedule.adapter.ScheduleListAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 课表列表
 */
@SuppressLint("ResourceAsColor")
public class JXScheduleListActivity extends BaseActivity implements ResultCallback,OnClickListener{
	/**
	 * Request code that onActivityResult answers by showing the progress dialog and reloading; any
	 * other request code is ignored.
	 */
	public static final byte UPDATE_SCHEDULE_LIST = 101;
	private ScheduleListAdapter scheduleListAdapter;
	/**
	 * Rows actually shown: only classes whose type is 1. The same instance is given to the
	 * adapter, so it is changed in place and followed by notifyDataSetChanged rather than
	 * replaced.
	 */
	private ArrayList<ScheduleTeacherClassListBean> mScheduleListBeanlist = new ArrayList<ScheduleTeacherClassListBean>();
	/**
	 * Every class from the last successful load, whatever its type; onClick compares its size with
	 * the shown list to decide whether any class is still left to add.
	 */
	private ArrayList<ScheduleTeacherClassListBean> mAllScheduleListBeanlist = new ArrayList<ScheduleTeacherClassListBean>();
	/**
	 * Bean chosen most recently through the handler; the clear dialog reads its name and course
	 * id, and the "100302" reply removes it from the shown list.
	 */
	private ScheduleTeacherClassListBean focusScheduleListBean;

	/**
	 * Created on the thread that builds the activity, so messages the adapter posts are handled
	 * there; msg.obj must be a ScheduleTeacherClassListBean for both codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Opens the setup screen with type 1, the class id and the course id; it is not
			// started for a result, so the list is refreshed by onResume when the user comes back.
			if(msg.what == UPDATE_SCHEDULE){
				focusScheduleListBean = (ScheduleTeacherClassListBean) msg.obj;
				Intent intent = new Intent(JXScheduleListActivity.this.mContext,JXSetupScheduleActivity.class);
				intent.putExtra("classId", focusScheduleListBean.getId());
				intent.putExtra("type",1);
				intent.putExtra("id",focusScheduleListBean.getCourseId());
				intent.putExtra("className", focusScheduleListBean.getName());
				startActivity(intent);
			}else if(msg.what == CANCEL_SCHEDULE){
				// Stores the bean before the dialog opens, because the dialog text and the confirm
				// button both read it.
				focusScheduleListBean = (ScheduleTeacherClassListBean) msg.obj;
				cancleSchedulePopwindow(mContext);
			}
		}
	};
	private PullToRefreshListView mRefreshListView;


	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initComponent() {
		normalTitleBar("设置课程表");
	}

	private void initView() {
		iv_right2.setOnClickListener(this);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.schedule_pull_to_refresh_list_view);
		// Pulling only from the top; onRefresh calls getData directly, so a pull shows no progress
		// dialog, only the list's own indicator.
		mRefreshListView.setMode(Mode.PULL_FROM_START);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		ListView scheduleList = mRefreshListView.getRefreshableView();
		scheduleListAdapter = new ScheduleListAdapter(mContext,mScheduleListBeanlist,mHandler);
		scheduleList.setAdapter(scheduleListAdapter);
		// Shown by the ListView whenever the adapter has no rows, including before the first reply
		// arrives.
		View empty = UiUtil.createEmptyView(this, R.drawable.kebiao, "呜呜呜！没有课程表了,\n点击屏幕右上角进行添加吧！");
		scheduleList.setEmptyView(empty);
	}

	@Override
	protected int getLayout() {
		return R.layout.jx_schedule_list_activity_layout;
	}

	private void getData(){
		ScheduleRequestApi.getInstance().requestTeacherClass(this, this);
	}

	private void initdata() {
		ProgressDialogHelper.showProgress(this.mContext, "正在加载...");
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the screen becomes visible, which covers returning from the setup and
		// class-chooser screens.
		initdata();
		
	}

	private void cancleSchedulePopwindow(Context mContext) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext,R.style.custom_dialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.public_exit_dialog);
		TextView tv = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cle = (TextView) window.findViewById(R.id.public_exit_cancle);
		TextView detSure = (TextView) window.findViewById(R.id.public_exit_submit);
		TextView tile = (TextView) window.findViewById(R.id.public_exit_tile);
		tile.setVisibility(View.VISIBLE);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		String className = focusScheduleListBean.getName() + "课程表";
		// The prefix "你确定要清空" is 6 characters, so the red span runs from 6 to 6 plus the length of
		// className. For a name "一班", className "一班课程表" has length 5, colorEnd is 11, and
		// characters 6 to 10 (the class name and "课程表") turn red.
		int colorEnd = className.length() + 6;
		String allContent = "你确定要清空" + className + "吗？";
		SpannableStringBuilder spanText = new SpannableStringBuilder(allContent);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 6, colorEnd,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(spanText);
		detSure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				ProgressDialogHelper.showProgress(mContext, "正在清空...");
				// Deletes by course id; the matching "100302" reply removes focusScheduleListBean
				// locally without fetching the list again.
				ScheduleRequestApi.getInstance().delSchedule(mContext, JXScheduleListActivity.this, focusScheduleListBean.getCourseId());
			}
		});
		detSure.setText("确定");
		cle.setText("取消");
		cle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no reload happens.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case UPDATE_SCHEDULE_LIST:
			ProgressDialogHelper.showProgress(this.mContext, "正在加载...");
			getData();
			break;
		}
	}

	@Override
	public void back(View v) {
		// Cancels pending requests before leaving so that onGetResult does not touch views after
		// the screen is gone.
		ScheduleRequestApi.getInstance().CancelRequest(this);
		/**关闭下拉刷新状态*/
		mRefreshListView.onRefreshComplete();
		super.back(v);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ScheduleRequestApi.getInstance().CancelRequest(this);
			/**关闭下拉刷新状态*/
			mRefreshListView.onRefreshComplete();
			// Unlike back(), the hardware Back path also dismisses any progress dialog still
			// showing.
			ProgressDialogHelper.dismissProgress();
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Codes the adapter puts in msg.what; they are separate from UPDATE_SCHEDULE_LIST, which is a
	 * request code.
	 */
	public static final int CANCEL_SCHEDULE = 1;
	public static final int UPDATE_SCHEDULE = 2;

	@Override
	public void onGetResult(String tag, String apiCode, JSONObject data, int state) {
		// The refresh indicator and progress dialog are cleared before the outcome is checked, so
		// failures and parse errors clear them too.
		mRefreshListView.onRefreshComplete();
		ProgressDialogHelper.dismissProgress();
		// A state of 0 marks a delivered reply. The body's own "state" field must then be 1,
		// otherwise the server's "msg" is shown as a toast.
		if(state == 0){
			try {
				if(data.getInt("state") != 1){
					ToastUtil.showToast(mContext, data.getString("msg"));
					return;
				}
				if("100305".equals(apiCode)){
					ScheduleTeacherClassList response = JsonParser.parse(data.toString(), ScheduleTeacherClassList.class);
					List<ScheduleTeacherClassListBean> list = response.getClasses();
					// With no "classes" in the reply, both lists and the add button stay as they
					// were.
					if(list == null){
						AppLogger.log(new Object[]{"JXScheduleListActivity", "No items!"});
						return;
					}
					mAllScheduleListBeanlist.clear();
					mAllScheduleListBeanlist.addAll(list);
					// The add button is shown, aligned to the right, only after a successful load.
					LayoutParams layoutParams = (LayoutParams)iv_right2.getLayoutParams();
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE); 
					iv_right2.setLayoutParams(layoutParams);
					iv_right2.setVisibility(View.VISIBLE);
					iv_right2.setImageResource(R.drawable.add_user);
					mScheduleListBeanlist.clear();
					// Filters to type 1. For example, with 3 classes of which 2 have type 1, two
					// rows are shown and the add button still opens the chooser because 3 ≠ 2.
					for(ScheduleTeacherClassListBean bean:list){
						if(bean.getType() == 1){
							mScheduleListBeanlist.add(bean);
						}
					}
					updateScheduleListView();
				}else if("100302".equals(apiCode)){
					// Only the shown list loses the bean; mAllScheduleListBeanlist keeps it until
					// the next load, so the sizes differ and adding stays possible.
					mScheduleListBeanlist.remove(focusScheduleListBean);
					updateScheduleListView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
			}
		}else{
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}
	}

	private void updateScheduleListView() {
		scheduleListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_common_right2) {
			// Equal sizes mean every loaded class has type 1, so there is nothing left to add.
			if(mAllScheduleListBeanlist.size() == mScheduleListBeanlist.size()){
				ToastUtil.showToast(mContext, "你已添加所有班级的课程表");
			}else{
				startActivity(new Intent(this,JXAddScheduleClassChoseActivity.class));
			}
		}
	}

}
