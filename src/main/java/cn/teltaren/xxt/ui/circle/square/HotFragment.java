/*
 * Shows a circle's topic list ordered by comment count, fetched page by page through ApiClient and
 * drawn by a HotNewsAdapter. requestNews sends the request for the mode held in loadState: -1 is
 * the first load with a progress dialog, 0 is refresh, and 1 is append after the last item's dt.
 * onGetResult, the ResultCallback, merges the parsed CampusList into newsList for whatever mode is
 * current when the response arrives. newsList is the one list that the adapter, item clicks and
 * detail results all read and change. Opening a topic needs the circle to be followed, and the
 * detail screen's result edits the list in place.
 */
package cn.teltaren.xxt.ui.circle.square;

import cn.teltaren.xxt.ui.dynamic.TopicSearchActivity;
import java.util.Comparator;
import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.HotNewsAdapter;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 兴趣圈子—最热布局
 * 
 */

@SuppressLint("ValidFragment")
public class HotFragment extends Fragment implements AdapterView.OnItemClickListener,ResultCallback{
	private Context context;
	private ListView listView;
	View rootView;
	private SquareBean squareBean = null;
	// 适配器
	public static HotNewsAdapter adapter;
	/**
	 * Load mode read by requestNews and onGetResult: -1 first load, 0 refresh, 1 append. In this
	 * class it is only ever assigned 0, in onResume.
	 */
	int loadState = -1;

	PullToRefreshListView refreshListView;
	View headerView;
	EditText searchEdit;

	/**
	 * Shared by the adapter, onItemClick and onActivityResult; onGetResult clears it or appends to
	 * it depending on the mode.
	 */
	LinkedList<CampusNews> newsList = new LinkedList<CampusNews>();
	private int pageSize = 15;
	/**
	 * Request code that ties the detail screen's result back to onActivityResult.
	 */
	private static int commentRequestCode=100;

	/**
	 * Topic last tapped. onActivityResult finds its index with indexOf, then replaces or removes
	 * it.
	 */
	CampusNews selectedNews;
	TextView tipView;
	
	public HotFragment() {

	}
	
	/**
	 * squareBean is required by nearly every path (adapter setup, item clicks), so this
	 * constructor is the one the screen relies on; it keeps the circle in the arguments, which a
	 * fragment the system recreates through the no-argument form reads back in onCreate.
	 */
	public HotFragment(SquareBean squareBean) {
		this.squareBean = squareBean;
		Bundle args = new Bundle();
		// Stored under the same key that onCreate reads back.
		args.putSerializable("squareBean", squareBean);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, squareBean stays null and requests send circle id 0.
		if (getArguments() != null) {
			squareBean = (SquareBean) getArguments().getSerializable("squareBean");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first, switches to refresh mode and fetches page 1 again.
		// The delayed post runs the request only after onResume has returned.
		loadState = 0;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestNews(1);
			}
		}, 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.interest_circle_hot, null);
		context = rootView.getContext();

		initViews(rootView);
		bindListeners();

		// loadState is still -1 here because onResume has not run yet, so this first request shows
		// the progress dialog. onResume then sends a second request in refresh mode.
		requestNews(1);
		return rootView;
	}

	/**
	 * 加载缓存的动态
	 */
	private void loadCachedNews() {
		listView.addHeaderView(headerView);

		Collection<CampusNews> allNews;
		Collection<CampusNews> typeNews = new ArrayList<CampusNews>();
		CampusList list = null;
		try {
			CampusDatabase db = CampusDatabase.getInstance(context);
			list = db.getCampusList();
			allNews = db.getCampusNewsList();

			for (CampusNews news : allNews) {
				if (news.getCircleId() == 4) {
					typeNews.add(news);
				}
			}

			newsList.clear();
			newsList.addAll(typeNews);

			adapter = new HotNewsAdapter(context, newsList);
			adapter.setFollowing(squareBean.getFollowing());
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			adapter = new HotNewsAdapter(context, newsList);
			adapter.setFollowing(squareBean.getFollowing());
			listView.setAdapter(adapter);
		}

		if (list != null) {
			tipView.setText("今天有" + list.getCircleUsers() + "位老师、家长在讨论话题");
		}

	}

	/**
	 * 注册监听
	 */
	private void bindListeners() {

		listView.setOnItemClickListener(this);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Mode.BOTH sends pulls in either direction to this one listener, which
						// reloads page 1 in the current loadState.
						requestNews(1);
					}

				});
	}

	/**
	 * 控件初始化
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.search_edit, null);

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.school_dynamic_listview);
		tipView = (TextView) headerView.findViewById(R.id.tv_tip);
		// The tip stays hidden, although onGetResult still sets its text.
		tipView.setVisibility(View.GONE);
		listView = refreshListView.getRefreshableView();
		searchEdit = (EditText) headerView.findViewById(R.id.et_search);

		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each time the box gains focus it opens the topic search screen for circle 4, so
				// nothing is typed here.
				if (hasFocus) {
					Intent in = new Intent(getActivity(),
							TopicSearchActivity.class);
					in.putExtra("circleId", 4);
					startActivity(in);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Only followers of the circle can open a topic, which means getFollowing() must equal 1.
		if(squareBean != null && squareBean.getFollowing()==1){
			adapterView.getId();
			Intent commentIntent = new Intent(getActivity(), SquareCommentDetailActivity.class);
			// The row index runs one ahead of newsList; for example, row 1 opens newsList.get(0).
			int positon = position - 1;
			selectedNews = newsList.get(positon);
			commentIntent.putExtra("CampusNews", selectedNews);
			startActivityForResult(commentIntent, commentRequestCode);
		}else{
			ToastUtil.showToast(getActivity(), "请关注该圈子");
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == commentRequestCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// If the count extra is missing, the topic keeps its current comment count.
				int commentCount = data.getIntExtra("count",selectedNews.getCommentCount());
				String flag = data.getStringExtra("flag");
				// flag selects the update: "delete" removes the topic, "praise" swaps in the topic
				// object returned by the detail screen, and any other value only updates the
				// comment count.
				if(flag.equals("delete")){
					newsList.remove(selectedNews);
					adapter.notifyDataSetChanged();
				}else if("praise".equals(flag)){
					int position = newsList.indexOf(selectedNews);
					CampusNews cNews = (CampusNews) data.getSerializableExtra("campusNews");
						// Adding and then removing position+1 replaces the element in place. With
						// position 2, the old element shifts to 3 and is removed, leaving the new
						// one at 2.
						newsList.add(position, cNews);
						newsList.remove(position+1);
						adapter.notifyDataSetChanged();
				}else{
					int position = newsList.indexOf(selectedNews);
					selectedNews.setCommentCount(commentCount);
					// Reinserts the same object after updating its count, then removes the shifted
					// original at position+1.
					newsList.add(position, selectedNews);
					newsList.remove(position+1);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	private void requestNews(int page) {
		// Every mode calls requestCircleNews with the same page size, page, 2, 4 and class id. The
		// modes differ only in the leading cursor ("0" or the last item's dt) and in whether a
		// dialog is shown.
		if (loadState == -1) {
			// 首次加载
			DialogUtil.showProgressDialog(context, "正在查询最热话题，请稍候...");
           DialogUtil.setDialogCancelable(true);
			// squareBean decides which circle id is sent: its id cast to int, or 0 when there is
			// none.
			if (squareBean != null) {
					ApiClient.getInstance(context)
						.requestCircleNews("0", pageSize, page, 2, 4,
								(int) squareBean.getId(),
								BaseApplication.getRole().getClassId(), this);		
			} else {
				ApiClient.getInstance(context).requestCircleNews("0", pageSize, page, 2, 4, 0,
						BaseApplication.getRole().getClassId(), this);
			}
		} else if (loadState == 0) {
			// 下拉刷新
			if (squareBean != null) {
					ApiClient.getInstance(context)
							.requestCircleNews("0", pageSize, page, 2, 4,
									(int) squareBean.getId(),
									BaseApplication.getRole().getClassId(), this);
			} else {
				ApiClient.getInstance(context).requestCircleNews("0", pageSize, page, 2, 4, 0,
						BaseApplication.getRole().getClassId(), this);
			}
		} else if (loadState == 1) {
			// 上拉加载
			if (newsList.size() > 0) {
				if (squareBean != null) {
					ApiClient
							.getInstance(context).requestCircleNews(
									newsList.get(newsList.size() - 1).getDt(),
									pageSize, page, 2, 4,
									(int) squareBean.getId(),
									BaseApplication.getRole().getClassId(), this);
									
				} else {
					ApiClient.getInstance(context).requestCircleNews(newsList.get(newsList.size() - 1).getDt(),
							pageSize, page, 2, 4, 0, BaseApplication.getRole().getClassId(), this);
				}
			} else {
				Toast.makeText(getActivity(), "没有话题", Toast.LENGTH_SHORT).show();
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onGetResult(String method, String status,
			JSONObject responseJson, int statusCode) {
		// Closed on every response, including responses to refresh requests that never opened a
		// dialog.
		DialogUtil.closeProgressDialog();
		// A statusCode other than 1, together with a body, counts as success. Every other case
		// shows the network-error toast.
		if (statusCode != 1 && responseJson != null) {
			Gson gson = new Gson();
				CampusList list = gson.fromJson(responseJson.toString(),
						CampusList.class);

				// If the response has no items or does not parse, this returns before the sort and
				// onRefreshComplete below.
				if (list == null || list.getItems() == null) {
					return;
				}

					// allNews is the same collection as list.getItems(), so dropping status-2
					// topics from it also filters what the first-load branch copies.
					Collection<CampusNews> allNews = list.getItems();

					// 移除状态为2的动态
					Collection<CampusNews> toRemove = new ArrayList<CampusNews>();
					for (CampusNews news : allNews) {
						if (news.getStatus() == 2) {
							toRemove.add(news);
						}
					}
					allNews.removeAll(toRemove);

					// The branch is chosen by loadState when the response arrives, not when the
					// request was sent.
					if (loadState == -1) {
						newsList.clear();
						newsList.addAll(list.getItems());
						// adapter is static, so this assignment replaces the adapter that every
						// HotFragment instance sees.
						adapter = new HotNewsAdapter(context, newsList);
						adapter.setFollowing(squareBean.getFollowing());
						listView.setAdapter(adapter);
						if (newsList.size() > 0) {
							rootView.findViewById(R.id.iv_no_data).setVisibility(
									View.GONE);
						} else {
							rootView.findViewById(R.id.iv_no_data).setVisibility(
									View.VISIBLE);
						}
					}

					if (loadState == 0) {
						newsList.clear();
						// Refresh keeps the existing adapter and only swaps the list contents.
						newsList.addAll(allNews);
						if (newsList.size() > 0) {
							rootView.findViewById(R.id.iv_no_data).setVisibility(
									View.GONE);
						} else {
							rootView.findViewById(R.id.iv_no_data).setVisibility(
									View.VISIBLE);
						}
					}

					if (loadState == 1 && allNews.size() > 0) {
						// Appends this page after the existing items; an empty page changes
						// nothing.
						newsList.addAll(allNews);
					}

					tipView.setText("今天有" + list.getCircleUsers()
							+ "位老师、家长在讨论话题");

					// A fallback for the refresh or append paths when this list view has no adapter
					// yet, so notifyDataSetChanged below always has a target.
					if (adapter == null || listView.getAdapter() == null) {
						// In this fallback, newsList is reset to only this response's items, so
						// any earlier pages held for an append are dropped.
						newsList.clear();
						newsList.addAll(allNews);
						adapter = new HotNewsAdapter(context, newsList);
						if (squareBean != null) {
							adapter.setFollowing(squareBean.getFollowing());
						}
						listView.setAdapter(adapter);
					}

					adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getActivity(), "网络连接出错，请重试...", Toast.LENGTH_SHORT).show();
		}

		// Runs on both the success path and the error path, after the adapter has been notified.
		// Sorting by descending comment count puts the most discussed topics first.
		Collections.sort(newsList, new HotCommentComparator());
		refreshListView.onRefreshComplete();

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 评论多的话题在前 */
	static class HotCommentComparator implements Comparator<CampusNews> {
		@Override
		public int compare(CampusNews lhs, CampusNews rhs) {
			// Subtraction gives descending order. For counts 12 and 5, compare(5-item, 12-item)
			// returns 7, so the 12-comment topic sorts first.
			return rhs.getCommentCount() - lhs.getCommentCount();
		}
	}
}
