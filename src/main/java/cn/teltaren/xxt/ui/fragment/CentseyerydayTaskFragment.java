/*
 * Lists the daily tasks together with today's remaining cents and keeps the list refreshed.
 * initViews builds the pull-to-refresh list and the empty/error overlay, then starts the first
 * request. The fragment acts as its own ResultCallback for CentsGiftApi. onGetResult fills the
 * adapter or switches the overlay between its empty and error states. A pull gesture, a tap on
 * "try again", and a result carrying REQUEST_REFRESH each send the same request again.
 */
package cn.teltaren.xxt.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CentsTasksBeanAdapter;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsTaskBeanList;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.ContextUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CentseyerydayTaskFragment extends XXTBaseFragment implements
		ResultCallback {
	/** 上下文 **/
	Context context;
	private View rootView;
	/** 每日任务详情列表 */
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View emptyView;
	private View headerView;
	CentsTasksBeanAdapter taskAdapter;
	private TextView taskRulesText;
	private TextView headerText;
	private TextView subtitleText;
	private TextView goldResultText;
	private ImageView arrowImage;
	private TextView centResultText;
	private ImageView iconImage;

	// 空异常页面
	private TextView tryAgainText;

	private boolean isLoading = false;

	private RelativeLayout emptyDataLayout;
	private RelativeLayout errorDataLayout;

	// 当前身份标示
	Role role;
	// 记录当前用户角色类型
	private int userType = (BaseApplication.getRole()).getUserType();

	@Override
	public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.showLog("[app]", "每日任务中fragment用户类型为:" + userType);
	}

	// 收到activity的回调，判断请求码，重新刷新数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求码匹配时刷新数据
		if (requestCode == REQUEST_REFRESH) {
			LogUtil.showLog("[app]", "收到来自activity的回调了,开始刷新fragmeng中的数据了");
			loadData();
		}
	}

	public static final int REQUEST_REFRESH = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 为fragment指定界面布局
		rootView = inflater.inflate(R.layout.cents_eyerydaytask_layout,
				container, false);
		context = rootView.getContext();
		role = BaseApplication.getRole();
		// 初始化UI
		initViews();
		return rootView;
	}

	// 首次加载时显示进度框
	private boolean firstLoad = true;

	// 请求服务器获取数据
	public void loadData() {
		// Only the first call shows the progress dialog. Later calls, from a pull refresh or an
		// activity result, instead scroll the list to its last row.
		if (firstLoad) {
			DialogUtil.showProgressDialog(context, "正在加载数据...");
			firstLoad = false;
		} else {
			listView.setSelection(taskAdapter.getCount() - 1);
		}
		CentsGiftApi.getInstance().requestDailyTasks(context, this);
	}

	/**
	 * Unlike loadData, this always shows the dialog and leaves the scroll position and firstLoad
	 * untouched.
	 */
	public void reloadData() {
		DialogUtil.showProgressDialog(context, "正在加载数据...");
		CentsGiftApi.getInstance().requestDailyTasks(context, this);
	}

	@Override
	public void onGetResult(String url, String requestCmd, JSONObject json,
			int status) throws JSONException {
		// Both loading indicators are stopped before parsing, so they end whatever the outcome.
		refreshListView.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		try {
			// 如果请求的状态是非正常状态
			if (status != 0 || json == null
					|| json.getInt("cmd") == -1) {
				// 请求失败 弹出请求失败提示
				ContextUtil.showToast(mContext, "请求失败!");
				showErrorState();
			} else {
				// 获取cmd的值
				int cmd = json.getInt("cmd");
				// 某个想要取的cmd值
				int getCmd = 100116;
				// Only responses whose cmd is 100116 change the screen; any other cmd leaves the
				// list and counts as they were.
				if (cmd == getCmd) {
					// 接口返回的今日金币剩余数量
					int todayCentCount = Integer.valueOf(json
							.getInt("todayCentCount"));
					String todayCentCountString = todayCentCount + "";
					LogUtil.showLog("[app]", "今日金币剩余的数量为:" + todayCentCount);
					centResultText.setText(todayCentCountString);
					CentsTaskBeanList centsTaskBeanList = FastJsonUtil
							.parseObject(json.toString(),
									CentsTaskBeanList.class);
					if (centsTaskBeanList != null
							&& !centsTaskBeanList.getItems().isEmpty()) {
						ArrayList centsTasksItems = centsTaskBeanList
								.getItems();
						LogUtil.showLog("[app]", "得到的集合大小为:"
								+ centsTasksItems.size());
						if (centsTasksItems == null
								|| centsTasksItems.isEmpty()) {
							LogUtil.showLog("[app]", "服务端没有数据");
							taskAdapter.notifyDataSetChanged();
							showEmptyState();
							DialogUtil.closeProgressDialog();
							return;
						} else {
							// Clearing first makes each refresh replace the rows instead of
							// appending to them.
							taskAdapter.clearItems();
							taskAdapter.addItems(centsTasksItems);
							// 刷新列表
							taskAdapter.notifyDataSetChanged();
						}
					} else {
						LogUtil.showLog("[app]", "服务端没有数据");
						DialogUtil.closeProgressDialog();
						showEmptyState();
						return;
					}
				}
			}
			DialogUtil.closeProgressDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			DialogUtil.closeProgressDialog();
			ContextUtil.showToast(mContext, "网络连接出错，请稍候重试..");
			showErrorState();
		}
	}

	private void showEmptyState() {
		emptyDataLayout.setVisibility(View.VISIBLE);
		errorDataLayout.setVisibility(View.GONE);
	}

	private void showErrorState() {
		emptyDataLayout.setVisibility(View.GONE);
		errorDataLayout.setVisibility(View.VISIBLE);
	}

	// 初始化ui
	private void initViews() {
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.onetasks_listview);
		listView = refreshListView.getRefreshableView();
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		// 总金币-金币数量文本
		goldResultText = (TextView) rootView.findViewById(R.id.gold_result);
		// 可使用-金币数量文本
		centResultText = (TextView) rootView.findViewById(R.id.real_result);

		// 每日任务列表
		taskAdapter = new CentsTasksBeanAdapter(getActivity());
		listView.setAdapter(taskAdapter);
		loadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
			                        int i, long l) {
				// Clicking a row only writes the shifted position to the log.
				LogUtil.showLog("[app]", "当前的position为:" + (i - 1));
			}
		});

		// 空数据ui绑定
		LayoutInflater inflater = LayoutInflater.from(mContext);
		emptyView = inflater.inflate(R.layout.task_empty_layout, null);// 载入view
		// 获取控件信息
		tryAgainText = (TextView) emptyView
				.findViewById(R.id.try_again_loading);
		errorDataLayout = (RelativeLayout) emptyView
				.findViewById(R.id.error_data);
		emptyDataLayout = (RelativeLayout) emptyView
				.findViewById(R.id.empty_data);
		tryAgainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新加载数据
				reloadData();
			}
		});

		((ViewGroup) listView.getParent()).addView(emptyView);
		// 设置空数据状态的ui
		listView.setEmptyView(emptyView);

		listView.setDividerHeight(0);
		listView.setDivider(null);

		// Starts in the "no data" state, which stays until a response switches it to error or
		// fills the list.
		showEmptyState();

	}
}
