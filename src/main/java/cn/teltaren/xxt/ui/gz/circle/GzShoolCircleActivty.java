/*
 * Lists the topics of one school circle in a pull-to-refresh list titled with the name passed as
 * the "title" extra. requestCircleList sends one request whose shape depends on loadMode: 0 for
 * the first load with a progress dialog, 1 to reload from the top, and 2 to fetch items older than
 * the last one shown. CircleListCallback filters the reply and either replaces or extends the
 * adapter's list. Results from the create and detail screens either reload the list or patch one
 * item in place, and on leaving, the activity hands addCount back to whoever started it.
 */
package cn.teltaren.xxt.ui.gz.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.CampusNewsAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.ui.CreateDyamicActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class GzShoolCircleActivty extends XXTBaseActivity {

	/**
	 * 100 is used for the topic detail, whose result may edit or delete an item; 101 is used for
	 * creating a topic, whose result triggers a reload.
	 */
	static int requestCodeEditNews = 100;
	static int requestCodeAddComment = 101;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	CampusNewsAdapter adapter;

	CampusNews selectedNews;

	String title;

	private TextView titleView;
	private ImageView rightIcon;
	private Display display;

	/**
	 * Passed to CampusNewsAdapter, to every list request and to the detail screen.
	 */
	int requestType = 1;
	private boolean showLoading = true;
	private int pageSize = 15;
	int loadMode = 0;// 加载模式，默认是刚刚进入，从服务器取数据
	/**
	 * Number of successful posts made from this screen, raised in onActivityResult and returned
	 * through buildResult.
	 */
	private int addCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_school_circle_activity);
		display = getWindowManager().getDefaultDisplay();
		findViews();
		setupTitleAndAdapter();
		setListeners();
		requestCircleList();
	}

	private void setupTitleAndAdapter() {
		Bundle b = getIntent().getExtras();
		// title stays null when the extra is absent; the intent must carry extras, since getExtras
		// is used without a check.
		if (b.containsKey("title")) {
			title = b.getString("title");
		}
		titleView.setText(title);

		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setImageResource(R.drawable.create_topic_icon);
		adapter = new CampusNewsAdapter(this, requestType, false, display);
		adapter.setTitle(title);
		listView.setAdapter(adapter);

	}

	private void setListeners() {
		rightIcon.setOnClickListener(new CreateTopicClickListener(this));
		listView.setOnItemClickListener(new ActivityCircleItemClickListener(this));
	}
	
	private void findViews() {

		refreshListView = (PullToRefreshListView) findViewById(R.id.school_cirlce_listview);
		// BOTH enables pull-down (reload) and pull-up (older items), both handled by
		// ActivityCircleRefreshListener.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		titleView = (TextView) this.findViewById(R.id.gz_my_circle_middle_tv);
		rightIcon = (ImageView) this.findViewById(R.id.gz_my_circle_right_iv);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new ActivityCircleRefreshListener(this));

	}

	private void buildResult() {
		Intent result = new Intent();
		Bundle b = new Bundle();
		b.putInt("addCount", addCount);
		result.putExtras(b);
		setResult(Activity.RESULT_OK, result);
	}

	@Override
	public void back(View v) {
		// The result is set before finish, so the caller receives addCount whether the user leaves
		// by the title bar or by the back key.
		buildResult();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			buildResult();
			finish();
			// super.onKeyDown is not called for back, so only this result-setting path runs.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeAddComment) {
				addCount++;
				// A new post changes the newest items, so the list is reloaded from the top in
				// mode 1, which replaces the list and shows no dialog.
				loadMode = 1;
				requestCircleList();
			} else if (requestCode == requestCodeEditNews) {
				Bundle b = data.getExtras();
				if (b.containsKey("type")) {
					int type = b.getInt("type");
					CampusNews bean = null;
					if (b.containsKey("bean")) {
						bean = (CampusNews) b.getSerializable("bean");
					}
					if (bean != null) {
						// 修改
						if (type == 2) {
							List<CampusNews> lists = adapter.getList();
							// Replaces the first entry whose id matches the edited bean; nothing
							// changes if that item is no longer listed.
							for (int i = 0; i < lists.size(); i++) {
								if (lists.get(i).getId() == bean.getId()) {
									adapter.getList().set(i, bean);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
						// 删除
						else if (type == 1) {
							List<CampusNews> lists = adapter.getList();
							for (CampusNews item : lists) {
								if (item.getId() == bean.getId()) {
									adapter.getList().remove(item);
									adapter.notifyDataSetChanged();
									// The break is required: removing from the list inside a
									// for-each and then continuing the loop would throw
									// ConcurrentModificationException.
									break;
								}
							}
						}

					}

				}
			}
		}
	}

	final void requestCircleList() {
		String dt = "0";
		long lastUpdateTime = 0;
		// showLoading is not changed in this class, so the dialog appears exactly when loadMode is
		// 0; modes 1 and 2 rely on the pull indicator.
		if (showLoading && loadMode == 0) {
			DialogUtil.showProgressDialog(this, "加载中，请稍候...");
			DialogUtil.setDialogCancelable(true);
		} else if (loadMode == 2) {
			// Paging needs a cursor from the last topic shown; without one, the pull is ended and
			// no request is sent, so the indicator does not keep spinning.
			if (adapter.isEmpty() || adapter.getLastNews() == null) {
				ContextUtil.showToast(this, "没有数据");
				refreshListView.onRefreshComplete();
				return;
			}
			// In mode 2 the last topic's dt and lastUpdateTime become the cursor; modes 0 and 1
			// send "0" and 0.
			dt = adapter.getLastNews().getDt();
			lastUpdateTime = adapter.getLastNews().getLastUpdateTime();
		}
		TopicApi.getInstance().getCampusNewsList(this, dt, lastUpdateTime, pageSize, loadMode, 0, requestType, 0, 0, 0, new CircleListCallback());
	}

	class CircleListCallback implements ResultCallback {

		@Override
		public void onGetResult(String serverUrl, String cmd, JSONObject resultObj, int status) {
			DialogUtil.closeProgressDialog();
			// A status of 1 is treated as a failed request, the same as a null body.
			if (status == 1 || resultObj == null) {
				ToastUtil.showToast(mContext, "网络连接出错，请重试...");
				adapter.notifyDataSetChanged();
			} else {
				Gson g = new Gson();
				CampusList topics = g.fromJson(resultObj.toString(), CampusList.class);
				if (topics != null && topics.getItems() != null) {
					Collection<CampusNews> newsList = topics.getItems();
					List<CampusNews> removeds = new ArrayList<CampusNews>();
					for (CampusNews news : newsList) {
						// Topics with status 2 are dropped before display. Collecting them first
						// and calling removeAll afterwards avoids changing the collection while
						// iterating it. Example: 15 returned with 2 at status 2 leaves 13 to show.
						if (news.getStatus() == 2) {
							removeds.add(news);
						}
					}
					newsList.removeAll(removeds);
					removeds.clear();
					List<CampusNews> items = new ArrayList<CampusNews>();
					items.addAll(newsList);
					// Modes 0 and 1 replace the adapter's list; mode 2 appends the older page
					// after it.
					if (loadMode == 0) {
						adapter.clearList();
						adapter.addList(items);
					} else if (loadMode == 1) {
						adapter.clearList();
						adapter.addList(items);
					} else if (loadMode == 2) {
						adapter.addList(items);
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			// Runs on every outcome, failure included, so a pull started by the user always ends.
			refreshListView.onRefreshComplete();

		}

	}

	/** 右上角：在学校圈子发表动态，发表后刷新 */
	static class CreateTopicClickListener implements View.OnClickListener {
		private final GzShoolCircleActivty activity;

		CreateTopicClickListener(GzShoolCircleActivty activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivityForResult(new Intent(activity, CreateDyamicActivity.class), requestCodeAddComment);
		}
	}

	/** 点开一条话题的详情；详情改动或删除后带回 type 与 bean */
	static class ActivityCircleItemClickListener implements AdapterView.OnItemClickListener {
		private final GzShoolCircleActivty activity;

		ActivityCircleItemClickListener(GzShoolCircleActivty activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 第 0 行是下拉刷新的头
			if (position < 1 || position > activity.adapter.getCount()) {
				return;
			}
			// Rows shift by one for the header: position 1 maps to adapter item 0, and positions
			// past getCount, such as footer rows, are rejected.
			activity.selectedNews = activity.adapter.getItem(position - 1);
			GzCircleTopicListActivty.openDetail(activity, activity.selectedNews, activity.requestType,
					requestCodeEditNews);
		}
	}

	/** 下拉刷新（loadMode 1）、上拉取更早的（loadMode 2） */
	static class ActivityCircleRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GzShoolCircleActivty activity;

		ActivityCircleRefreshListener(GzShoolCircleActivty activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// loadMode must be set before the call because both requestCircleList and its callback
			// read it; the value stays until the next pull or result changes it.
			activity.loadMode = 1;
			activity.requestCircleList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 2;
			activity.requestCircleList();
		}
	}
}
