/*
 * Lists circles in a pull-to-refresh list, paged by the dt value of the last loaded circle. The
 * shared loadMode field tells loadCircles how to build the request and tells CircleListCallback
 * how to merge the reply, so it is set before each call. Tapping a circle opens
 * GzCircleTopicListActivty for a result, and an OK result refreshes this list from the top.
 */
package cn.teltaren.xxt.ui.gz.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.circle.CircleAdapter2;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 更多圈子列表
 */
public class GzMoreCircleActivity extends XXTBaseActivity {
	private static final int REQUEST_REFRESH = 101;
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Only changed in place with clear and addAll, never reassigned, because the adapter and the
	 * click listener both read it.
	 */
	List<SquareBean> circleList = new ArrayList<SquareBean>();
	private CircleAdapter2 circleAdapter;
	private ListView listView;
	private RelativeLayout actionBar;
	private TextView titleText;
	// 加载模式 loadMode=0:初始加载；loadMode=1:刷新加载；loadMode=2:滚动加载更多
	int loadMode = 0;

	/**
	 * loadCircles sends a mode-0 request only while this is true.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_more_circle_activity);
		initViews();
		setupAdapter();
		loadCircles();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		actionBar = (RelativeLayout) findViewById(R.id.top_action_bar);
		titleText = (TextView) findViewById(R.id.gz_my_circle_middle_tv);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.more_school_cirlce_listview);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullToRefreshList.getRefreshableView();
		pullToRefreshList.setOnRefreshListener(new MoreCircleRefreshListener(
				this));
		pullToRefreshList
				.setOnItemClickListener(new MoreCircleItemClickListener(this));
	}

	/**
	 * 设置数据适配器
	 */
	private void setupAdapter() {
		titleText.setText(R.string.moreCircle);
		circleAdapter = new CircleAdapter2(this, 0, circleList);
		circleAdapter.setType(3);
		circleAdapter.setTopBar(actionBar);
		listView.setAdapter(circleAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstLoad) {
			loadMode = 0;
			loadCircles();
		}
	}

	/**
	 * 返回事件
	 */
	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 获取圈子列表
	 */
	final void loadCircles() {
		// Stays 0 for the first page; in mode 2 it becomes the last circle's dt.
		long circleId = 0l;
		// 初始化加载
		if (firstLoad && loadMode == 0) {
			DialogUtil.showProgressDialog(this, "正在获取圈子数据，请稍候...");
			DialogUtil.setDialogCancelable(true);
		}
		// 刷新加载
		else if (loadMode == 1) {
		}
		// 加载更多
		else if (loadMode == 2) {
			// No loaded circles means no cursor, so the indicator is stopped and no request is
			// sent.
			if (circleList == null || circleList.size() <= 0) {
				pullToRefreshList.onRefreshComplete();
				return;
			}
			if (circleList.get(circleList.size() - 1) == null)
				return;
			circleId = circleList.get(circleList.size() - 1).getDt();
		} else {
			// Mode 0 after firstLoad is cleared, or any mode other than 0, 1 and 2, ends here with
			// no request.
			return;
		}
		TopicApi.getInstance().getCircleList(this, circleId, loadMode, 20, 6,
				new CircleListCallback());
	}

	// 获取圈子列表结果回调
	class CircleListCallback implements ResultCallback {
		@Override
		public void onGetResult(String apiName, String cmd, JSONObject data,
				int status) {
			// Cleared before the status check, so a failed first load also counts.
			firstLoad = false;
			if (status != 1 && data != null) {
				final LableListBean dataList = FastJsonUtil.parseObject(
						data.toString(), LableListBean.class);
				// An empty page leaves the current list unchanged and returns early. The refresh
				// indicator is stopped and the progress dialog is closed.
				if (dataList == null || dataList.getItems() == null
						|| dataList.getItems().size() == 0) {
					circleAdapter.notifyDataSetChanged();
					DialogUtil.closeProgressDialog();
					pullToRefreshList.onRefreshComplete();
					return;
				}

				List<SquareBean> newList = dataList.getItems();
				// 初始化加载
				if (loadMode == 0) {
					circleList.clear();
					circleList.addAll(newList);
				}
				// 刷新加载
				else if (loadMode == 1) {
					circleList.clear();
					circleList.addAll(newList);
				}
				// 加载更多
				else if (loadMode == 2) {
					circleList.addAll(newList);
				}
				circleAdapter.notifyDataSetChanged();
			} else {
				ContextUtil.showToast(GzMoreCircleActivity.this, "网络连接出错，请重试...");
				circleAdapter.notifyDataSetChanged();
			}
			// Closes the dialog and stops the indicator after both success and network failure.
			DialogUtil.closeProgressDialog();
			pullToRefreshList.onRefreshComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新列表
		if (resultCode == RESULT_OK && requestCode == REQUEST_REFRESH) {
			// GzCircleTopicListActivty sets RESULT_OK when left with back, so returning from a
			// circle triggers a mode-1 refresh.
			loadMode = 1;
			loadCircles();
		}
	}

	/** 下拉刷新（loadMode 1）、上拉取更多（loadMode 2） */
	static class MoreCircleRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GzMoreCircleActivity activity;

		MoreCircleRefreshListener(GzMoreCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The mode is set first because loadCircles reads it.
			activity.loadMode = 1;
			activity.loadCircles();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 2;
			activity.loadCircles();
		}
	}

	/** 点开一个圈子的话题列表；返回时刷新 */
	static class MoreCircleItemClickListener implements AdapterView.OnItemClickListener {
		private final GzMoreCircleActivity activity;

		MoreCircleItemClickListener(GzMoreCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 第 0 行是下拉刷新的头
			if (position < 1 || position > activity.circleList.size()) {
				return;
			}
			Intent intent = new Intent(activity, GzCircleTopicListActivty.class);
			intent.putExtra("bean", activity.circleList.get(position - 1));
			// Read by GzCircleTopicListActivty into its fromType field.
			intent.putExtra("fromType", 3);
			activity.startActivityForResult(intent, REQUEST_REFRESH);
		}
	}
}
