/*
 * Shows a pull-to-refresh list of circle news for the typeId kept in the fragment arguments, and
 * opens CommentDetailActivity when a row is tapped. loadNews picks its fetchNews arguments by
 * loadState and package name. onGetResult drops items with status 2 and then replaces, rebuilds or
 * appends newsList. A refresh starts in three ways: a pull-down, a "com.update.dyamic" broadcast
 * received through a receiver that lives from onCreate to onDestroy, and the static pendingRefresh
 * flag read in onResume. selectedNews, set on click, is what onActivityResult uses to find the row
 * that changed.
 */
package cn.teltaren.xxt.ui.dynamic;

import java.util.Comparator;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 家校圈
 */
@SuppressLint("ValidFragment")
public class GDSchoolDynamicFragment extends Fragment implements AdapterView.OnItemClickListener,
		ResultCallback {

	/**
	 * Request code passed to startActivityForResult in onItemClick and checked in
	 * onActivityResult.
	 */
	private static int requestCode = 100;

	/**
	 * The field is static, so all instances share it; onResume refreshes only when it equals 0 and
	 * then resets it to -1, so one request to refresh is served by the first instance that
	 * resumes.
	 */
	public static int pendingRefresh = -1;

	// 当前选择的校园圈信息
	CampusNews selectedNews;
	View headerView;
	TextView tipView;
	private Context context;
	PullToRefreshListView refreshListView;

	private ListView listView;
	CampusNewsAdapter2 adapter;
	EditText searchEdit;
	private ImageView emptyView;

	int loadState = -1;// -1=初始加载,0=下拉刷新,1=上啦加载

	/**
	 * The adapter is built over this list object; updates change it in place and then notify the
	 * adapter.
	 */
	LinkedList<CampusNews> newsList = new LinkedList<CampusNews>();// 数据源

	private int pageSize = 15;
	private String pkName = "";
	/**
	 * Kept so onDestroy can unregister the same instance that registerUpdateReceiver registered.
	 */
	private MyBroadcastReceiver updateReceiver;
	/**
	 * Sent to fetchNews as its seventh argument.
	 */
	private int typeId;//分类ID

	// The fragment manager recreates a restored fragment through this constructor; typeId comes
	// back from the arguments in onCreate.
	public GDSchoolDynamicFragment() {}
	
	public GDSchoolDynamicFragment(int typeId) {
		this.typeId = typeId;
		// Storing typeId in the arguments as well as in the field means onCreate reads back the
		// same value for both new and recreated instances.
		Bundle args = new Bundle();
		args.putInt("typeId", typeId);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			typeId = getArguments().getInt("typeId");
		}
		// Registered on the activity once per fragment and unregistered in onDestroy, so a
		// recreated view keeps the one receiver.
		registerUpdateReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike a check on whether the view exists, this refreshes only on request; the reset
		// below runs even when no refresh happened, so any value other than 0 is cleared too.
		if (pendingRefresh == 0) {
			this.loadState = 0;
			this.loadNews(1);
		}
		pendingRefresh = -1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.school_dynamic,
				null);
		// The view's context is kept for adapters and toasts.
		this.context = view.getContext();
		initViews(view);
		bindListeners();
		// The first request runs with loadState at -1, the only state that shows the progress
		// dialog.
		loadNews(1);
		return view;
	}

	// 加载本地缓存的动态
	@SuppressWarnings("unused")
	private void loadCachedNews() {
		// The header is added before setAdapter and takes list position 0, which onItemClick
		// subtracts.
		listView.addHeaderView(headerView);
		Collection<CampusNews> cachedNewsList = new ArrayList<CampusNews>();
		CampusList campusList = null;
		try {
			CampusDatabase db = CampusDatabase
					.getInstance(context);
			campusList = db.getCampusList();
			// Only cached entries with circle id 1 are kept; if the database fails, an adapter is
			// still set over the current list.
			for (CampusNews cn : db.getCachedNews()) {
				if (cn.getCircleId() == 1)
					cachedNewsList
							.add(cn);
			}
			newsList.clear();
			newsList.addAll(cachedNewsList);

			if ("cn.teltaren.xxt".equals(pkName)) {
				adapter = new CampusNewsAdapter2(
						context, newsList, 2);
			} else {
				adapter = new CampusNewsAdapter2(
						context, newsList, 1);
			}
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			if ("cn.teltaren.xxt".equals(pkName)) {
				adapter = new CampusNewsAdapter2(
						context, newsList, 2);
			} else {
				adapter = new CampusNewsAdapter2(
						context, newsList, 1);
			}
			listView.setAdapter(adapter);
		}

		if (campusList != null) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(
					"今天有" +
							campusList.getCircleUsers() +
							"位老师、家长在讨论话题");
		}
	}

	// 绑定监听器
	private void bindListeners() {
		listView.setOnItemClickListener(
				GDSchoolDynamicFragment.this);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isFooterShown tells a pull-up (load more, state 1) from a pull-down
						// (refresh, state 0); both request page 1.
						GDSchoolDynamicFragment.this.loadState = refreshView.isFooterShown() ? 1 : 0;
						GDSchoolDynamicFragment.this.loadNews(1);
					}

				});
	}

	// 查找UI控件
	private void initViews(View view) {
		// pkName decides the adapter's third argument and whether results are sorted.
		pkName = ContactsCache.getInstance()
				.getUser().getPkName();
		headerView = getActivity()
				.getLayoutInflater().inflate(
				R.layout.search_edit,
				null);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.school_dynamic_listview);
		tipView = (TextView) headerView
				.findViewById(R.id.tv_tip);
		listView = refreshListView.getRefreshableView();
		emptyView = (ImageView) view.findViewById(R.id.iv_show);
		searchEdit = (EditText) headerView
				.findViewById(R.id.et_search);
		// BOTH enables the two pull gestures that bindListeners maps to loadState 0 and 1.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		searchEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(
							View v,
							boolean hasFocus) {
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(
					CharSequence s,
					int start,
					int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id) {
		parent.getId();
		Intent intent = new Intent(getActivity(),
				CommentDetailActivity.class);
		// 在这里更新数据实体类中的新闻，然后返回到新闻列表的时候刷新
		selectedNews = newsList
				.get(position - 1);

		intent.putExtra("CampusNews",
				selectedNews);
		startActivityForResult(intent, requestCode);
	}

	// 處理子頁面返回数据
	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode,
				resultCode, data);
		// The parameter hides the static field, so the class name is needed to compare against the
		// code used in onItemClick.
		if (requestCode == GDSchoolDynamicFragment.requestCode) {
			getActivity();
			if (resultCode == Activity.RESULT_OK) {
				// 这里需要更新
				String flag = data.getStringExtra("flag");
				int count = data.getIntExtra(
						"count", 0);
				if (flag.equals("delete")) {
					// Delete is skipped when selectedNews is no longer found in newsList, for
					// instance after a refresh has replaced the contents since the click.
					if (this.newsList.contains(selectedNews)) {
						newsList.remove(selectedNews);
						adapter.notifyDataSetChanged();
					}
				} else if ("praise".equals(flag)) {
					// 如果是赞，刷新list
					int index = newsList
							.indexOf(selectedNews);
					CampusNews news = (CampusNews) data
							.getSerializableExtra("campusNews");
					news.setCommentCount(count);
					// indexOf returns -1 for a missing item, and LinkedList.add at -1 would throw
					// IndexOutOfBoundsException; the guard also keeps the add and remove pair
					// replacing the item in place.
					if (index >= 0) {
						newsList.add(index, news);
						newsList.remove(index + 1);
						adapter.notifyDataSetChanged();
					}
				} else {
					int index = newsList
							.indexOf(selectedNews);
					selectedNews
							.setCommentCount(count);
					if (index >= 0) {
						newsList.add(index,
								selectedNews);
						newsList.remove(index + 1);
						adapter.notifyDataSetChanged();
					}

				}
			}
		}
	}

	/**
	 * 调用接口获取数据
	 * 
	 * @param page 页码
	 */
	private void loadNews(
			int page) {

		// 判断是否是广东的包
		if (getActivity().getPackageName().equals("cn.teltaren.xxt.guangdong")) {
			// The guangdong package passes 2 as the fifth fetchNews argument where other packages
			// pass 1; in all other respects the two branches match.
			if (this.loadState == -1) {
				// 初始加载，显示加载进度条
				DialogUtil.showProgressDialog(
						getActivity(),
						"正在查询动态，请稍候...");
				// The dialog stays up until a response with status other than 1 closes it.
				DialogUtil.setDialogCancelable(true);
				ApiClient.getInstance(
						getActivity()).fetchNews(
						"0",
						pageSize,
						page, 0, 2, 0,
						typeId,
						this);
			} else if (this.loadState == 0) {
				// 下拉刷新
				ApiClient.getInstance(
						getActivity()).fetchNews(
						"0",
						pageSize,
						page, 0, 2, 0,
						typeId,
						this);
			} else if (this.loadState == 1) {
				// 加载更多，这个时候获取数据要把上次数据的最后一条数据的更新时间传给服务端
				if (newsList.size() > 0) {
					// Load more sends the dt of the last item in newsList in place of "0".
					ApiClient.getInstance(
							getActivity()).fetchNews(
							newsList
									.get(newsList
											.size() - 1).getDt(),
							pageSize, page, 0, 2,
							0, typeId, this);
				} else {
					// With an empty list there is no dt to send and no request goes out, so the
					// refresh indicator is stopped here.
					Toast.makeText(
							getActivity(),
							"没有动态",
							Toast.LENGTH_SHORT)
							.show();
					refreshListView
							.onRefreshComplete();
				}
			}
		} else {

			if (this.loadState == -1) {
				// 初始加载，显示加载进度条
				DialogUtil.showProgressDialog(
						getActivity(),
						"正在查询动态，请稍候...");
				DialogUtil.setDialogCancelable(true);
				ApiClient.getInstance(getActivity()).fetchNews("0", pageSize, page,
						0, 1, 0,
						typeId,
						this);
			} else if (this.loadState == 0) {
				// 下拉刷新
				ApiClient.getInstance(
						getActivity()).fetchNews(
						"0",
						pageSize,
						page, 0, 1, 0,
						typeId,
						this);
			} else if (this.loadState == 1) {
				// 加载更多，这个时候获取数据要把上次数据的最后一条数据的更新时间传给服务端
				if (newsList.size() > 0) {
					ApiClient.getInstance(
							getActivity()).fetchNews(
							newsList
									.get(newsList
											.size() - 1).getDt(),
							pageSize, page, 0, 1,
							0, 
							typeId,
							this);
				} else {
					Toast.makeText(
							getActivity(),
							"没有动态",
							Toast.LENGTH_SHORT)
							.show();
					refreshListView
							.onRefreshComplete();
				}
			}

		}

	}

	@Override
	public void onGetResult(
			String interfaceName,
			String errorCode,
			JSONObject jsonObject, int status) {

		// Success is judged only by status not being 1; the errorCode is not examined.
		if (status != 1) {
			DialogUtil.closeProgressDialog();
			
			CampusList campusList = new Gson().fromJson(jsonObject.toString(), CampusList.class);
			// A body without items stops here, leaving the list and the tip as they were.
			if (campusList == null || campusList.getItems() == null) {
				refreshListView.onRefreshComplete();
				return;
			}
			Collection<CampusNews> news = campusList.getItems();
			Collection<CampusNews> filteredCNews = new ArrayList<CampusNews>();
			// Items with status 2 are gathered first and removed afterwards, because removing them
			// while iterating would throw ConcurrentModificationException.
			for(CampusNews n : news){
				if(n.getStatus()==2){
					filteredCNews.add(n);
				}
			}
			news.removeAll(filteredCNews);
			
			// 判断是 下拉刷新或是加载更多，1为上啦，0为下拉
			// 初次加载，默认清空数据
			if (this.loadState == -1) {
				//關閉進度條
				DialogUtil.closeProgressDialog();
				// The initial state always builds and sets a new adapter, even if one exists.
				this.newsList.clear();
				this.newsList.addAll(campusList.getItems());
				if ("cn.teltaren.xxt".equals(pkName)) {
					adapter = new CampusNewsAdapter2(context, newsList, 2);
				}else{
					adapter = new CampusNewsAdapter2(context, newsList, 1);
				}
				this.listView.setAdapter(adapter);
				//控制是否展示图
				if(this.newsList.size() <= 0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			}
			// 下拉加载，默认清空数据添加数据
			if (this.loadState == 0) {
				// A refresh replaces the contents and notifies an existing adapter right away.
				this.newsList.clear();
				this.newsList.addAll(news);
				// A first load that failed left no adapter; it is created below.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				//控制是否展示图
				if(this.newsList.size() <= 0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			}
			// 加载更多，把数据叠加上去
			if (this.loadState == 1 && news.size() > 0) {
				this.newsList.addAll(news);
			}
			// The tip text is refreshed on every successful response.
			tipView.setText("今天有" +
					campusList.getCircleUsers() +
					"位老师、家长在讨论话题");
			if (adapter == null) {
				if ("cn.teltaren.xxt".equals(pkName)) {
					adapter = new CampusNewsAdapter2(context, newsList, 2);
				}else{
					adapter = new CampusNewsAdapter2(context, newsList, 1);
				}
				listView.setAdapter(adapter);
			}
			// This covers the append case, which does not notify by itself.
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
		}
			
		// Sorting runs after both successful and failed responses, so for packages other than
		// cn.teltaren.xxt even an error response sorts the current list newest first.
		if (!"cn.teltaren.xxt".equals(pkName)) {
			Collections.sort(newsList,
					new GDNewsComparator());
		}
		// Runs on every path except the early return, which stops the indicator itself.
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters, through the activity, the receiver that onCreate registered.
		getActivity().unregisterReceiver(updateReceiver);
	}
	
	/********* 广播通知 ***********/
	//通知广播
	private void registerUpdateReceiver() {
		// This filter delivers only the one action string; onReceive checks it again before
		// acting.
		IntentFilter intentFilter = new IntentFilter("com.update.dyamic");
		updateReceiver = new MyBroadcastReceiver();
		getActivity().registerReceiver(updateReceiver, intentFilter);
	}
	
	//广播接收器
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.update.dyamic")){
				// A broadcast takes the same path as a pull-down refresh: state 0, page 1, and the
				// list replaced by the newest page.
				GDSchoolDynamicFragment.this.loadState=0;
				GDSchoolDynamicFragment.this.loadNews(1);
			}
		}
	}

	/** 新的动态在前 */
	static class GDNewsComparator implements Comparator<CampusNews> {
		@Override
		public int compare(CampusNews lhs, CampusNews rhs) {
			// Compares dt as long values with the arguments swapped, giving newest first: dt 200
			// sorts before dt 100.
			return Long.valueOf(rhs.getDt()).compareTo(Long.valueOf(lhs.getDt()));
		}
	}
}
