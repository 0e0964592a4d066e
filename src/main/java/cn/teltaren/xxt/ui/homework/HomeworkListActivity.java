/*
 * Lists homework, sorted newest first by dt, with pull-down refresh and pull-up loading through a
 * PullToRefreshListView. refreshFlag records which kind of load is running. initData turns it into
 * a HomeworkList request, and onGetResult uses it to decide whether a reply replaces the list or
 * extends it. homeworkList and the adapter hold the same items in the same order, so positions
 * returned from the detail screen or sent over EventBus index into both. Empty, error and remind
 * views are switched after every reply.
 */
package cn.teltaren.xxt.ui.homework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.HomeworkMessageListAdapter;
import cn.teltaren.xxt.bean.homework.HomeworkList;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import cn.teltaren.xxt.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 老师：作业列表入口文件   学生：收到作业列表布置入口文件
 * 
 */
public class HomeworkListActivity extends BaseActivity implements ResultCallback {

	public final static String KEY_FINISH_STATUS = "FINISH_STATUS";
	public final static int CODE_DETAIL = 100;

	/**
	 * Mirrors the adapter's contents; onActivityResult and onEvent look items up here by position.
	 */
	private LinkedList<HomeworkListBean> homeworkList = new LinkedList<HomeworkListBean>();
	private HomeworkMessageListAdapter adapter;
	private ListView listview;
	private TextView remind;
	private TextView homeworkEmpty;
	private ImageView homeworkError;
	private PullToRefreshListView pulllistview;
	/** -1 为第一次查询 1:下拉刷新 2:上拉加载 */
	private int refreshFlag = -1;

	/**
	 * 顶部提示选为不可见 文字提示为不可见
	 */
	private void errorView() {
		remind.setVisibility(View.GONE);
		homeworkEmpty.setVisibility(View.GONE);
		homeworkError.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (refreshFlag == -1) {
			ProgressDialogHelper.showProgress(mContext, "数据加载中……");
			// The first load sends the same request as a refresh, but also shows a progress
			// dialog.
			HomeWorkRequestApi.getInstance().HomeworkList(this, 0, 1, 5, this);
		} else if (refreshFlag == 1) {
			HomeWorkRequestApi.getInstance().HomeworkList(this, 0, 1, 5, this);
		} else if (refreshFlag == 2) {
			// Load-more passes the dt of the last item, which is the oldest after sorting, as its
			// starting point; with an empty list it sends 0.
			if (homeworkList.size() > 0) {
				HomeWorkRequestApi
						.getInstance()
						.HomeworkList(this, homeworkList.get(homeworkList.size() - 1).getDt(),
								2, 5, this);
			} else {
				HomeWorkRequestApi.getInstance().HomeworkList(this, 0, 2, 5, this);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		homeworkEmpty = (TextView) findViewById(R.id.homework_main_empty);
		homeworkError = (ImageView) findViewById(R.id.homework_load_failure);
		remind = (TextView) findViewById(R.id.remind);
		pulllistview = (PullToRefreshListView) findViewById(R.id.homework_listview);
		// BOTH turns on pull-down refresh and pull-up loading.
		pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFlag = 1;
				homeworkEmpty.setVisibility(View.GONE);
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFlag = 2;
				homeworkEmpty.setVisibility(View.GONE);
				initData();
			}
		});
		listview = pulllistview.getRefreshableView();
		adapter = new HomeworkMessageListAdapter(this, role);
		listview.setAdapter(adapter);
		// homeworkList is still empty here; this only connects the adapter before the first reply.
		adapter.appendToList(homeworkList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void asyncForData() {
		super.asyncForData();
		initData();
		// Only userType 2 registers, so only that role receives onEvent updates.
		if (role.getUserType() == 2) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void getIntentData() {
		int id = 1;
		// Runs only when the "id" extra is exactly 0, so the notification cancelled is always id
		// 0.
		if (getIntent().getIntExtra("id", -1) == 0) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			id = getIntent().getIntExtra("id", 0);
			manager.cancel(id);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.homework_main;
	}

	@Override
	protected void initComponent() {
		normalTitleBar(getString(role.getUserType() == 1 ? R.string.homework_ : R.string.homework_1));
		// userType 1 gets its own title, plus empty-view text and icon.
		if (role.getUserType() == 1) {
			homeworkEmpty.setText(R.string.homework_tip_teacher);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.zuoye);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// from its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			homeworkEmpty.setCompoundDrawables(null, drawable, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CODE_DETAIL && resultCode == Activity.RESULT_OK) {
			// Marks the returned item with finish status 2 and refreshes only that row; the index
			// defaults to 0 if the extra is missing.
			int position = data.getIntExtra("selected_index", 0);
			homeworkList.get(position).setFinishStatus(2);
			adapter.notifyDataSetChanged(true, listview, position + 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any audio the adapter started before the activity goes away.
		AudioUtility audioUtility = adapter.mAudioUtility;
		if (null != audioUtility) {
			audioUtility.stopPlay();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers any posted Intent here; both the status and the index default to 0 when
	 * their extras are absent.
	 */
	public void onEvent(Intent intent) {
		int finishStatus = intent.getIntExtra(KEY_FINISH_STATUS, 0);
		int position = intent.getIntExtra("selected_index", 0);
		homeworkList.get(position).setFinishStatus(finishStatus);
		adapter.notifyDataSetChanged(true, listview, position + 1);
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		try {
			// The refresh indicator and progress dialog close for every reply, including failures.
			pulllistview.onRefreshComplete();
			ProgressDialogHelper.dismissProgress();
			if (status == 0 && result != null) {
				if ("10061".equals(cmd)) {
					if (result.getInt("state") == 1) {
						HomeworkList homeworks = JsonParser.parseObject(result.toString(),
								HomeworkList.class);
						if (homeworks != null && homeworks.getItems().size() > 0) {
							List<HomeworkListBean> temlist = homeworks.getItems();
							// Sorting each page before it is merged keeps the last item the
							// oldest, which load-more relies on.
							Collections.sort(temlist, new DateComparator());
							if (refreshFlag == -1 || refreshFlag == 1) {
								if (temlist.size() > 0) {
									homeworkList.clear();
									homeworkList.addAll(temlist);
									adapter.clear();
									adapter.appendToList(homeworkList);
								}
							} else if (refreshFlag == 2 && temlist.size() > 0) {
								homeworkList.addAll(temlist);
								adapter.appendToList(temlist);
							}
						} else if (refreshFlag == 2) {
							ToastUtil.showToast(mContext, "没有更多数据啦!");
						}
						homeworkError.setVisibility(View.GONE);
						// The remind view shows only when there is data; otherwise the empty view
						// takes its place.
						if (homeworkList.size() > 0) {
							adapter.notifyDataSetChanged();
							remind.setVisibility(View.VISIBLE);
							homeworkEmpty.setVisibility(View.GONE);
						} else {
							remind.setVisibility(View.GONE);
							homeworkEmpty.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtil.showToast(mContext, result.getString("msg"));
						errorView();
					}
				}
			} else {
				ToastUtil.showToast(mContext, getString(R.string.toast_no_network));
				errorView();
			}
		} catch (final Exception e) {
			e.printStackTrace();
			errorView();
		}

	}

	private class DateComparator implements Comparator<HomeworkListBean> {
		@Override
		public int compare(HomeworkListBean object1, HomeworkListBean object2) {
			// Puts the larger dt first: comparing 5 with 3 gives -1, so 5 comes before 3. Equal
			// values also give -1.
			return object1.getDt() < object2.getDt() ? 1 : -1;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the activity leaves the foreground, not only when it is
		// destroyed.
		AudioUtility audioUtility = adapter.mAudioUtility;
		if (null != audioUtility) {
			audioUtility.stopPlay();
		}
	}
}
