/*
 * Lists join-class requests, letting a teacher approve or refuse them, or showing a non-teacher
 * the requests they submitted. The role read in initComponent sets the title, decides whether the
 * search box shows, and decides whether asyncForData searches requests by student name or lists
 * the user's own. List replies replace mDataList, while an audit reply posts to the handler, which
 * marks the last-tapped row with the chosen status and lowers count. On leaving, count and
 * resultCode go back to the caller.
 */
package cn.teltaren.xxt.ui.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text.time.TimeUtils;
import common.app.base.util.log.AppLogger;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.JoinClassBean;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.widget.StateButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 学生加入班级申请列表
 */
public class RequestJoinListActivity extends BaseListActivity<JoinClassBean>
		implements ResultCallback {

	private static final String TAG = "RequestJoinListActivity";
	//审核状态 0待审核  1 同意 2拒绝
	private int actionType;
	/**
	 * Row position captured when an agree or refuse button is tapped; the handler updates that
	 * row, so only the most recent tap is remembered.
	 */
	private int modifyIndex;
	private int userType; // 用户类型,1、老师
	
	private SearchEditText search_edit;
	private String search_stu_name;
	/**
	 * Stays 0 (RESULT_CANCELED) until an audit reply arrives and then becomes RESULT_OK, so the
	 * caller refreshes its badge only after an audit.
	 */
	private int resultCode;
	/**
	 * Pending-request count received from the caller; it is lowered by one per audit reply and
	 * returned on exit.
	 */
	private int count;
	
	@Override
	protected RecyclerView.ItemDecoration getItemDecoration() {
		return null;
	}
	
	@Override
	public RecyclerView getRecycler() {
		return (RecyclerView) findView(R.id.rv_join_list);
	}

	@Override
	protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_request_join_class, parent, false);
		return new JoinViewHolder(view);
	}

	private class JoinViewHolder extends BasePullViewHolder {
		
		private final TextView tv_stu_name;
		private final TextView tv_join_state;
		private final TextView tv_join_stu_name;
		private final TextView tv_join_class;
		private final TextView tv_join_time;
		private final LinearLayout ll_buttons;
		private final StateButton btn_agree;
		private final StateButton btn_refuse;

		public JoinViewHolder(View convertView) {
			super(convertView);
			tv_stu_name = (TextView) convertView.findViewById(R.id.tv_stu_name);
			tv_join_state = (TextView) convertView.findViewById(R.id.tv_join_state);
			tv_join_class = (TextView) convertView.findViewById(R.id.tv_join_class);
			tv_join_stu_name = (TextView) convertView.findViewById(R.id.tv_join_stu_name);
			tv_join_time = (TextView) convertView.findViewById(R.id.tv_join_time);
			ll_buttons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);
			btn_agree = (StateButton) convertView.findViewById(R.id.btn_agree);
			btn_refuse = (StateButton) convertView.findViewById(R.id.btn_refuse);
		}

		@Override
		public void onItemClick(View view, int position) {
			
		}

		@Override
		public void onBindViewHolder(BasePullViewHolder holder, int position) {
			// Each bind re-installs the button listeners with this row's position and record id,
			// so a recycled holder never keeps another row's ids.
			JoinClassBean joinClassBean = mDataList.get(position);
			tv_stu_name.setText(joinClassBean.getStuName());
			//同意/拒绝
			setListener(position, joinClassBean.getRecordId());
			//初始化UI
			fillData(joinClassBean);
		}
		
		private void fillData(JoinClassBean joinClassBean) {
			tv_stu_name.setText(joinClassBean.getStuName());
			//第一行 学生姓名/学校
			String text1;
			//第二行 班级/年级
			String text2;
			//第三行 时间/班级
			String text3;
			// Teachers see student name, class and request time; everyone else sees school, grade
			// and class.
			if (userType == 1) {
				text1 = mContext.getString(R.string.join_stu_name, joinClassBean.getStuName());
				text2 = mContext.getString(R.string.join_class, joinClassBean.getClassName());
				// The creation time in milliseconds is formatted as month-day hour:minute.
				text3 = mContext.getString(R.string.join_create_time, TimeUtils.formatMillis(
						joinClassBean.getCreateTime(), 
						"MM-dd HH:mm"));
			} else {
				text1 = mContext.getString(R.string.join_school, joinClassBean.getSchoolName());
				text2 = mContext.getString(R.string.join_grade, joinClassBean.getGradeName());
				text3 = mContext.getString(R.string.join_class, joinClassBean.getClassName());
			}
			tv_join_stu_name.setText(text1);
			tv_join_class.setText(text2);
			tv_join_time.setText(text3);

			//无 0 / 同意 1 / 拒绝 2
			//提交申请时候 审核状态 0
			int status = joinClassBean.getAuditStatus();
			// These defaults cover status 0 and any unknown value alike: a red "under review"
			// label with a red dot, and the buttons shown for both.
			String stateText = "审核中";
			
			//状态 颜色
			int stateColor = R.color.red;
			//状态 图标
			int stateIcon = R.drawable.dot_red_color;
			//同意/拒绝按钮隐藏/显示
			int ll_btn_visibility = View.GONE;
			
			// Status 1 gives a theme-colored "passed" label and 2 a yellow "failed" one, both with
			// the buttons hidden.
			switch (status) {
				case 0:
					ll_btn_visibility = View.VISIBLE;
					break;
				case 1:
					stateText = "已通过";
					stateColor = R.color.app_theme_color1;
					stateIcon = R.drawable.dot_theme_color;
					break;
				case 2:
					stateText = "审核失败";
					stateColor = R.color.yellow;
					stateIcon = R.drawable.dot_yellow_color;
					break;
				default:
					ll_btn_visibility = View.VISIBLE;
					break;
			}
			// Non-teachers never get the buttons, whatever the status.
			if (userType != 1) {
				ll_btn_visibility = View.GONE;
			}
			
			tv_join_state.setTextColor(ContextCompat.getColor(
					mContext, stateColor));
			tv_join_state.setText(stateText);
			Drawable leftIcon = ContextCompat.getDrawable(
					mContext, stateIcon);
			// setCompoundDrawables needs explicit bounds, here the drawable's minimum width and
			// height.
			leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), 
					leftIcon.getMinimumHeight());
			tv_join_state.setCompoundDrawables(leftIcon, null, null, null);
			ll_buttons.setVisibility(ll_btn_visibility);
		}
		
		/**
		 * 按钮事件
		 * @param position
		 */
		private void setListener(final int position, final int clId) {
			btn_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rapid repeat taps are dropped; the index and action are stored before the
					// request so the reply handler knows which row and status to apply.
					if (ClickThrottle.isRapidClick()) return;
					modifyIndex = position;
					actionType = 1;
					SettingApi.getInstance().audit(mContext, 1, clId, RequestJoinListActivity.this);
				}
			});
			btn_refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickThrottle.isRapidClick()) return;
					modifyIndex = position;
					actionType = 2;
					// Refusing sends 2 and agreeing sends 1, matching the audit status values the
					// handler writes back into the row.
					SettingApi.getInstance().audit(mContext, 2, clId, RequestJoinListActivity.this);
				}
			});
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.activity_request_join_list;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		search_edit = (SearchEditText) findViewById(R.id.contacts_search_edit);
		
		// userType 1 is the teacher role and drives the title, the search box, the data source and
		// the buttons.
		userType = role.getUserType();
		int state;
		String title;
		if (userType == 1) {
			state = View.VISIBLE;
			title = "加入班级申请";
		} else {
			state = View.GONE;
			title = "我提交的申请";
		}
		normalTitleBar(title);
		search_edit.setVisibility(state);
	}
	
	@Override
	protected void initListener() {
		// Enter reruns the search with the trimmed text and hides the keyboard; returning false
		// lets the key event continue to normal handling.
		search_edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					search_stu_name = search_edit.getText().toString().trim();
					SettingApi.getInstance().searchJoinList(mContext, search_stu_name, RequestJoinListActivity.this);
					AppVersionUtil.hideKeyboard(RequestJoinListActivity.this);
				}
				return false;
			}
		});
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no count.
		count = intent.getIntExtra("count", 0);
		
	}
	
	@Override
	public void onBackPressed() {
		// Both exit paths return the same count and resultCode, so the caller gets one result
		// whether the system back key or the title-bar back is used.
		Intent intent = new Intent().putExtra("count", count);
		setResult(resultCode, intent);
		super.onBackPressed();
	}
	
	@Override
	public void back(View v) {
		Intent intent = new Intent().putExtra("count", count);
		setResult(resultCode, intent);
		super.back(v);
	}

	@Override
	protected void asyncForData() {
		// Teachers search with the current box text, which is empty on first load; others fetch
		// their own submissions with no filter.
		search_stu_name = search_edit.getText().toString().trim();
		if (userType == 1) {
			SettingApi.getInstance().searchJoinList(this, search_stu_name, RequestJoinListActivity.this);
		} else {
			SettingApi.getInstance().applyJoinList(this, RequestJoinListActivity.this);
		}
	}

	@Override
	public void onGetResult(String serviceCode, String actionCode,
			JSONObject mJson, int requestStatus) {
		// A transport failure or empty body only shows a toast, and a state other than 1 is
		// dropped without any message.
		if (requestStatus != 0 || mJson == null) {
			ToastUtil.show(this, getString(R.string.toast_request_fail));
			return;
		}
		try {
			if (mJson.getInt("state") != 1) {
				return;
			}
			switch (actionCode) {
				case "100044":
					// The request array sits under data.list here; it replaces mDataList wholesale
					// before the adapter refreshes.
					JSONObject object = mJson.getJSONObject("data");
					mDataList = (ArrayList<JoinClassBean>) 
							JsonParser.parseArray(object.getString("list"), JoinClassBean.class);
					adapter.notifyDataSetChanged();
					break;
				case "100045":
					// The audit result is applied through the handler rather than directly in this
					// callback.
					handler.sendEmptyMessage(1);
					break;
				// This code is accepted but ignored here.
				case "100047":
					break;
				case "100050":
					// For this code the request array sits directly under data.
					mDataList = (ArrayList<JoinClassBean>) 
							JsonParser.parseArray(mJson.getString("data"), JoinClassBean.class);
					AppLogger.debug(TAG, "onGetResult: mDataList:" + mDataList.size() + "条数据");
					adapter.notifyDataSetChanged();
					break;
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors show a toast in addition to the stack trace.
			ToastUtil.show(this, getString(R.string.toast_parsing_data_exception));
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sets RESULT_OK, lowers count by one and writes actionType into the stored row;
			// refusing the row at index 2 sets its status to 2 and redraws only that row.
			case 1:
				resultCode = Activity.RESULT_OK;
				AppLogger.debug(TAG, "同意/拒绝,更改position: " + modifyIndex);
				count--;
				mDataList.get(modifyIndex).setAuditStatus(actionType);
				adapter.notifyItemChanged(modifyIndex);
				break;
			
			}
		}
	};
	
}
