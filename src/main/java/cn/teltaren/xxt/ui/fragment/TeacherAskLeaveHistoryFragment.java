/*
 * Lists a teacher's leave-request history between a start date and an end date in a
 * pull-to-refresh list. The date fields open DatePickerDialog instances whose confirm callback
 * stores the picked time, checks the range and reloads. Pulling down reloads the first page, and
 * pulling up appends the next page keyed on the last row's dt. Replies arrive in onGetResult,
 * which fills the leaves list behind AskLeaveListAdapter; onResume schedules a refresh half a
 * second later and onPause cancels it.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.AskLeaveListAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.ui.TeacherAskLeaveDetailActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.widget.DatePickerDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TeacherAskLeaveHistoryFragment extends XXTBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener {
	private TextView fromTimeText;
	private TextView toTimeText;
	/**
	 * Static, so every instance shares the range; bindViews resets it to the last day each time a
	 * view is built.
	 */
	private static long startTime = 0;
	private static long endTime = 0;
	/**
	 * 86,400,000 ms; the default range runs from now minus this value to now.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	private DatePickerDialog datePickerDialog;
	/**
	 * Holds the current time at view creation, then the last confirmed picker time.
	 */
	private static long now = 0;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private AskLeaveListAdapter adapter;

	private Context context = null;
	private int pickTarget = 0;// 0表示是开始时间，1表示结束时间
	private static final int MODE_REFRESH = 1;
	private static final int MODE_LOAD_MORE = 2;
	/**
	 * Mode of the last request, which onGetResult reads to choose between replacing and appending
	 * rows; -1 until the first load.
	 */
	private int loadMode = -1;
	private int pageSize = 10;

	private String pkName;

	private List<Ask4LeaveListBean> leaves = new ArrayList<Ask4LeaveListBean>();

	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.teacher_ask_leave_history_activity, null);
		context = getActivity();
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		fromTimeText = (TextView) view.findViewById(R.id.edit_time_from);
		toTimeText = (TextView) view.findViewById(R.id.edit_time_to);

		fromTimeText.setOnClickListener(this);
		toTimeText.setOnClickListener(this);

		// onClick later replaces this dialog with a new one seeded with the current start or end
		// time.
		datePickerDialog = new DatePickerDialog(getActivity());
		datePickerDialog.setOperationListener(this);

		now = DateUtil.getCurrentTime();
		fromTimeText.setText("" + DateUtil.getStandardFormatTime(now - ONE_DAY_MILLIS));
		startTime = now - ONE_DAY_MILLIS;
		toTimeText.setText("" + DateUtil.getStandardFormatTime(now));
		endTime = now;

		pkName = ShareData.getInstance().getConfigRead().getPkName();
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.teacher_ask_leave_history_listview);
		// BOTH enables pull-down and pull-up, which map to refresh and load-more.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				loadLeaves(MODE_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadLeaves(MODE_LOAD_MORE);
			}
		});
		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);

		adapter = new AskLeaveListAdapter(context, leaves);
		adapter.setShowType(1);// adapter以历史记录类型显示
		listView.setAdapter(adapter);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			// Delays the load by 500 ms; onPause removes the task, so no request starts if the
			// fragment is paused before then.
			handler.postDelayed(refreshTask, 500);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_time_from) {
			pickTarget = 0;
			datePickerDialog = new DatePickerDialog(getActivity(), startTime);
			datePickerDialog.setOperationListener(this);
			datePickerDialog.show();
		} else if (v.getId() == R.id.edit_time_to) {
			pickTarget = 1;
			datePickerDialog = new DatePickerDialog(getActivity(), endTime);
			datePickerDialog.setOperationListener(this);
			datePickerDialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position above 0 is reduced by one before the lookup, e.g. position 3 reads item 2;
		// position 0 reads item 0.
		int p = (position > 0) ? position - 1 : position;
		Ask4LeaveListBean leaveDetail = adapter.getLeaveItem(p);
		Intent intent = new Intent(getActivity(), TeacherAskLeaveDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("leaveDetail", leaveDetail);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDatePickerLeftClick() {
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// Both branches use the same picked time; pickTarget decides which field and which bound
		// it updates.
		now = datePickerDialog.getDatePickTime();
		if (pickTarget == 0) {
			fromTimeText.setText("" + DateUtil.getStandardFormatTime(datePickerDialog.getDatePickTime()));
			startTime = now;
		} else {
			toTimeText.setText("" + DateUtil.getStandardFormatTime(datePickerDialog.getDatePickTime()));
			endTime = now;
		}
		// Only a range with both bounds set and the start after the end is refused; e.g. start 200
		// and end 100 shows a toast and keeps the old list.
		if ((startTime > endTime && startTime > 0 && endTime > 0)) {
			ToastUtil.showToast(getActivity(), "结束时间不能早于起始时间！");
		} else {
			// 所有基本条件基本就绪
			loadLeaves(MODE_REFRESH);

		}

	}

	private void loadLeaves(int loadMode) {
		if (loadMode == MODE_REFRESH) {
			this.loadMode = MODE_REFRESH;
			// A refresh asks for the first pageSize rows with a cursor of 0.
			AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 2, startTime, endTime, 0, pageSize);
		} else if (loadMode == MODE_LOAD_MORE) {
			this.loadMode = MODE_LOAD_MORE;
			String dt = "";
			// Load-more uses the last loaded row's dt as the cursor; with no rows it falls back to
			// 0, the same as a refresh.
			if (leaves != null && leaves.size() > 0) {
				dt = leaves.get(leaves.size() - 1).getDt();
			} else {
				dt = "0";
			}

			AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 2, startTime, endTime, Long.parseLong(dt), pageSize);
		} else {
			DialogUtil.showProgressDialog(getActivity(), "正在查询列表，请稍候...");
			DialogUtil.setDialogCancelable(true);
			AskLeaveApi.getInstance().getLeaveList(getActivity(), this, 2, startTime, endTime, 0, pageSize);
		}
	}

	@Override
	public void onGetResult(String tag, String message, JSONObject obj, int status) {
		// The dialog and the pull indicator are closed first, so they stop on success and failure
		// alike.
		DialogUtil.closeProgressDialog();
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}

		if (status == 1 || obj == null) {
			ToastUtil.showToast(getActivity(), "网络连接出错，请重试...");
		} else {
			try {
				if (obj.getInt("cmd") != -1) {
					switch (obj.getInt("cmd")) {
					case 100124:
						Ask4LeaveList listResult = new Gson().fromJson(obj.toString(), Ask4LeaveList.class);
						// An empty result changes nothing, except that a refresh clears the old
						// rows.
						if (listResult != null && listResult.getItems() != null && listResult.getItems().size() > 0) {
							ArrayList<Ask4LeaveListBean> items = listResult.getItems();
							// A refresh replaces the rows; a load-more appends to them.
							if (this.loadMode == MODE_REFRESH) {
								this.leaves.clear();
							}
							this.leaves.addAll(items);
							adapter.setItems(leaves);
							adapter.notifyDataSetChanged();
						} else if (this.loadMode == MODE_REFRESH) {
							this.leaves.clear();
							adapter.notifyDataSetChanged();
						}
						break;
					// Any other cmd value is reported in the same way as a network error.
					default:
						ToastUtil.showToast(getActivity(), "网络连接出错，请重试...");
						break;
					}
				} else {
					ToastUtil.showToast(getActivity(), "网络连接出错，请重试...");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Scheduled from onResume; it runs on the looper of the thread that created the fragment's
	 * Handler.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loadLeaves(MODE_REFRESH);
		}
	};
}
