/*
 * Shows the user's one-time cent tasks in a pull-to-refresh list, with an overlay for the empty
 * and error states. onCreateView inflates the layout and builds the views through onLazyVisible.
 * logVisibility requests data each time it reports the fragment visible, and pull-to-refresh or
 * the try-again text request it too. CentsGiftApi returns the response to onGetResult, which sets
 * the remaining-cent count and the list or switches the overlay state. The views must exist before
 * a response arrives, because onGetResult writes to them directly.
 */
package cn.teltaren.xxt.ui.fragment;

import android.content.Context;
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
import cn.teltaren.xxt.adapter.OneTaskBeanAdapter;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.cents.CentsTaskBeanList;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.util.ContextUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResultCallback lets this fragment be passed to requestOneTimeTasks, so each
 * request's response comes back to onGetResult.
 */
public class CentsoneTaskFragment extends LazyFragment implements
		ResultCallback {
	/** 上下文 **/
	Context context;
	private View rootView;
	/** 任务详情列表 */
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View emptyView;
	private View headerView;

	/**
	 * Each initViews call replaces this adapter, and onGetResult fills whichever adapter is
	 * current.
	 */
	OneTaskBeanAdapter taskAdapter;

	private TextView headerText;

	private TextView centResultText;
	private ImageView headerImage;

	private boolean isLoading = false;

	/**
	 * Both layouts sit inside emptyView; showEmptyState and showErrorState each make exactly one
	 * of them visible.
	 */
	private RelativeLayout emptyDataLayout;
	private RelativeLayout errorDataLayout;

	// 当前身份标示
	Role role;
	// 记录当前用户角色类型
	private int userType = (BaseApplication.getRole()).getUserType();

	@Override
	public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userType was read from BaseApplication.getRole() when the instance was constructed, so
		// it can be earlier than the role stored in onCreateView.
		LogUtil.showLog("[app]", "一次性任务中fragment用户类型为:" + userType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 为fragment指定界面布局
		rootView = inflater.inflate(R.layout.cents_eyerydaytask_layout,
				container, false);
		context = rootView.getContext();
		role = BaseApplication.getRole();
		// 初始化UI
		onLazyVisible(true);

		return rootView;
	}

	@Override
	protected void onLazyVisible(boolean isFirstLoaded) {

		LogUtil.showLog("[app]", "不可见，加载view");
		// Each call creates a new adapter and another empty view added to the parent, so repeated
		// calls stack empty views.
		initViews();
	}

	// 请求服务器获取数据
	final void loadData() {
		// Unlike reloadData this shows no progress dialog; data is requested whenever the fragment
		// becomes visible or is pulled to refresh.
		CentsGiftApi.getInstance().requestOneTimeTasks(context, this);
	}

	/**
	 * Used by the try-again text; the progress dialog it opens is closed at the start of
	 * onGetResult on every outcome.
	 */
	final void reloadData() {
		DialogUtil.showProgressDialog(context, "正在加载数据...");
		CentsGiftApi.getInstance().requestOneTimeTasks(context, this);
	}

	// 初始化ui
	private void initViews() {
		refreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.onetasks_listview);
		// The adapter, click listener, empty view and dividers all go on this inner ListView, not
		// on the wrapper.
		listView = refreshListView.getRefreshableView();
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		centResultText = (TextView) rootView.findViewById(R.id.real_result);
		centResultText = (TextView) rootView.findViewById(R.id.real_result);
		// 一次性任务列表
		taskAdapter = new OneTaskBeanAdapter(getActivity());
		listView.setAdapter(taskAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int i, long l) {
				// Clicks are only logged, with the position reduced by one; for example, tapping
				// position 3 logs 2.
				LogUtil.showLog("[app]", "当前的position为:" + (i - 1));
			}
		});

		// 空数据ui绑定
		LayoutInflater inflater = LayoutInflater.from(mContext);
		emptyView = inflater.inflate(R.layout.task_empty_layout, null);// 载入view
		// 获取控件信息
		TextView tryAgainText = (TextView) emptyView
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

		// Zero height plus a null divider removes the separators between task rows.
		listView.setDividerHeight(0);
		listView.setDivider(null);
		// The overlay starts in the empty state, so the error layout stays hidden until a request
		// fails.
		showEmptyState();
	}

	/**
	 * 可见性变化时的操作，可见时请求数据
	 *
	 * @param isVisible
	 *            whether the fragment can be seen
	 */
	@Override
	protected void logVisibility(boolean isVisible) {
		super.logVisibility(isVisible);
		if (isVisible) {
			LogUtil.showLog("[app]", "可见，加载数据,开始请求数据了");
			// Runs on each change to visible, so switching back to this fragment always requests
			// the list again.
			loadData();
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

	@Override
	public void onGetResult(String url, String requestCmd, JSONObject json,
						   int status) throws JSONException {
		// Stops the refresh animation and closes the dialog before parsing, so both stop even on
		// failure.
		refreshListView.onRefreshComplete();
		// 关闭dialog
		DialogUtil.closeProgressDialog();
		try {
			// 如果请求的状态是非正常状态
			if (status != 0 || json == null
					|| json.getInt("cmd") == -1) {
				// 请求失败 弹出请求失败提示
				ContextUtil.showToast(mContext, "请求失败!");
				// Covers a nonzero status, a null response and cmd -1; the list keeps whatever
				// items it already had.
				showErrorState();
			} else {
				// 获取cmd的值
				int cmd = json.getInt("cmd");
				// 某个想要取的cmd值
				int getCmd = 100117;
				// Only cmd 100117 updates the screen; other cmd values fall through with no
				// change.
				if (cmd == getCmd) {
					// 接口返回的今日金币剩余数量
					int todayCentCount = Integer.valueOf(json
							.getInt("todayCentCount"));
					// The count is turned into a String because TextView.setText(int) would treat
					// the number as a resource id.
					String todayCentCountString = todayCentCount + "";
					LogUtil.showLog("[app]", "今日金币剩余的数量为:" + todayCentCount);
					centResultText.setText(todayCentCountString);

					// The whole response is parsed again as a bean, so the task items come from
					// the same JSON object that supplied the count.
					CentsTaskBeanList oneTasksBeanList = FastJsonUtil
							.parseObject(json.toString(),
									CentsTaskBeanList.class);
					if (oneTasksBeanList != null
							&& !oneTasksBeanList.getItems().isEmpty()) {
						ArrayList oneTaskBeanItem = oneTasksBeanList
								.getItems();
						LogUtil.showLog("[app]", "得到的集合大小为:"
								+ oneTaskBeanItem.size());
						if (oneTaskBeanItem == null
								|| oneTaskBeanItem.isEmpty()) {
							LogUtil.showLog("[app]", "服务端没有数据");
							taskAdapter.notifyDataSetChanged();
							showEmptyState();
							DialogUtil.closeProgressDialog();
							return;
						} else {
							// Clearing first makes each response replace the list, so refreshing
							// never duplicates tasks.
							taskAdapter.clearItems();
							taskAdapter.addItems(oneTaskBeanItem);
							// 刷新列表
							taskAdapter.notifyDataSetChanged();
						}
					} else {
						// Reached when parsing yields null or the item list is empty; the adapter
						// is not cleared here, so earlier items stay in it.
						LogUtil.showLog("[app]", "服务端没有数据");
						DialogUtil.closeProgressDialog();
						showEmptyState();
						return;
					}
				}
			}
			DialogUtil.closeProgressDialog();
		} catch (JSONException e) {
			// For example, a cmd 100117 response without a todayCentCount key makes getInt throw
			// JSONException, which lands here and shows the toast and error state.
			e.printStackTrace();
			DialogUtil.closeProgressDialog();
			ContextUtil.showToast(mContext, "网络连接出错，请稍候重试..");
			showErrorState();
		}
	}
}
