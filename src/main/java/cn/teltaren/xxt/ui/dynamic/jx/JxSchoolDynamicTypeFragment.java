/*
 * Shows one type of campus news as a pull-to-refresh list. onCreateView builds the views and sends
 * the first query, and onResume queries again; the loadState field tells onGetResult whether to
 * rebuild the adapter, replace the list or append to it. Items live in newsList, which the adapter
 * reads and every callback changes in place before calling notifyDataSetChanged. Tapping an item
 * opens a comment detail screen chosen by package name and item type, and onActivityResult folds
 * that screen's result back into newsList through selectedNews. The configured package name also
 * picks the adapter's display mode and whether results are sorted newest first.
 */
package cn.teltaren.xxt.ui.dynamic.jx;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cn.teltaren.xxt.adapter.CampusNewsAdapter;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.dynamic.CommentDetailActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Implements ResultCallback so it can pass itself as the callback of every queryCampusNews call,
 * and all server replies arrive in onGetResult.
 */
@SuppressLint("ValidFragment")
public class JxSchoolDynamicTypeFragment extends Fragment implements
		AdapterView.OnItemClickListener, ResultCallback {
	/**
	 * Taken from the inflated view in onCreateView and used for adapters, toasts and the local
	 * database, so it is null until the view exists.
	 */
	private Context context;

	public static int unsetValue = -1;

	// 加载状态,-1为主动加载,0为正常加载,1为底部加载
	int loadState = -1;

	// 内容列表
	PullToRefreshListView refreshListView;
	/**
	 * The inner list of refreshListView; its row positions include header rows, which onItemClick
	 * accounts for.
	 */
	private ListView listView;

	// 内容适配器
	CampusNewsAdapter newsAdapter;

	/**
	 * Belongs to headerView, not the main layout, so its text is visible only while that header is
	 * attached to the list.
	 */
	TextView tipText;

	/**
	 * Backing data shared with newsAdapter; each change here needs notifyDataSetChanged before it
	 * shows on screen.
	 */
	LinkedList<CampusNews> newsList = new LinkedList<CampusNews>();

	/**
	 * Ties startActivityForResult in onItemClick to the check in onActivityResult.
	 */
	private static int commentRequestCode = 100;

	/**
	 * Number of items asked for per query, both for the first page and for each page loaded from
	 * the bottom.
	 */
	private int pageSize = 15;

	// 当前点击项
	CampusNews selectedNews;

	/**
	 * Set in initViews. The value "cn.teltaren.xxt" selects adapter mode 2 and skips the
	 * newest-first sort; any other value selects mode 1 and sorts.
	 */
	private String pkName = "";
	// 头部搜索查找框
	EditText searchEdit;
	// 第一个headerView
	View headerView;
	/**
	 * Category of news this tab shows, sent as the type filter of each query.
	 */
	private int typeId;

	// The fragment manager recreates a restored fragment through this constructor; typeId comes
	// back from the arguments in onCreate.
	public JxSchoolDynamicTypeFragment() {
	}

	/**
	 * Stores typeId both in the field and in the arguments bundle, so the value survives a restore
	 * through the empty constructor.
	 */
	public JxSchoolDynamicTypeFragment(int typeId) {
		this.typeId = typeId;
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
	}

	@Override
	public void onResume() {
		super.onResume();
		// From here on, the first page replaces newsList without the progress dialog. onCreateView
		// has already queried with loadState -1, so a new view sends two first-page requests in a
		// row.
		loadState = 0;
		requestNews(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_dynamic, null);
		context = view.getContext();
		initViews(view);
		bindListeners();
		// Runs while loadState is still -1, so this query shows the cancelable progress dialog and
		// its reply builds a fresh adapter.
		requestNews(1);

		return view;
	}

	/**
	 * Fills the list from the local campus database, keeping only news whose circle id is 1, and
	 * shows the user count from the stored campus list; it also attaches headerView to the list.
	 */
	private void loadLocalNews() {
		listView.addHeaderView(headerView);
		CampusList campusList = null;
		Collection<CampusNews> temp = new ArrayList<CampusNews>();
		try {
			CampusDatabase campusDB = CampusDatabase.getInstance(context);
			campusList = campusDB.getCampusList();
			ArrayList<CampusNews> newsArray = campusDB.getCampusNews();
			for (CampusNews news : newsArray) {
				if (news.getCircleId() == 1)
					temp.add(news);
			}
			newsList.clear();
			newsList.addAll(temp);
			if ("cn.teltaren.xxt".equals(pkName)) {
				newsAdapter = new CampusNewsAdapter(context, newsList, 2);
			} else {
				newsAdapter = new CampusNewsAdapter(context, newsList, 1);
			}
			listView.setAdapter(newsAdapter);
		} catch (Exception e) {
			// If the database read throws, an adapter is still created over whatever newsList
			// holds, so the list still gets an adapter.
			e.printStackTrace();
			if ("cn.teltaren.xxt".equals(pkName)) {
				newsAdapter = new CampusNewsAdapter(context, newsList, 2);
			} else {
				newsAdapter = new CampusNewsAdapter(context, newsList, 1);
			}
			listView.setAdapter(newsAdapter);
		}

		if (campusList != null) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("今天有" + campusList.getCircleUsers() + "位老师、家长在讨论话题");
		}

	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first page and replaces the list.
				loadState = 0;
				requestNews(1);

			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends the next page; requestNews takes the paging cursor from the last
				// item's date, not from the queryType argument.
				loadState = 1;
				requestNews(1);
			}

		});

	}

	private void initViews(View view) {
		// Read before any query runs, because the adapter mode and the sort both depend on it.
		pkName = ContactsCache.getInstance().getConfig().getPkName();
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.search_edit, null);
		// 内容列表
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.school_dynamic_listview);
		tipText = (TextView) headerView.findViewById(R.id.tv_tip);
		listView = refreshListView.getRefreshableView();

		searchEdit = (EditText) headerView.findViewById(R.id.et_search);

		// BOTH enables pull-down and pull-up; the text watcher below switches between this and
		// DISABLED.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean isFocus) {
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 搜索时禁用下拉/上拉刷新
				if (!"".equals(searchEdit.getText().toString())) {
					// Any non-empty search text turns pulling off, and clearing the text restores
					// BOTH, so no refresh can replace the list while a search is typed.
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
							long id) {
		// 校园空间项点击
		adapterView.getId();
		// The list row is one greater than the newsList index (row 1 maps to element 0) because
		// row 0 is treated as a header.
		selectedNews = newsList.get(pos - 1);
		Intent intent = null;
		// For these three package names, a type 4 item opens JxCommentDetailActivity and any other
		// type opens CommentDetailActivity; every other package uses CommentDetailActivity.
		if ("com.kuaike.app".equals(BaseApplication.getConfig()
				.getPkName())) {
			if (selectedNews.getType() == 4) {
				intent = new Intent(getActivity(),
						JxCommentDetailActivity.class);
			} else {
				intent = new Intent(getActivity(),
						CommentDetailActivity.class);
			}
		}
		// 山东
		else if ("cn.qtong.xxt.shandong".equals(BaseApplication
				.getConfig().getPkName())) {
			if (selectedNews.getType() == 4) {
				intent = new Intent(getActivity(),
						JxCommentDetailActivity.class);
			} else {
				intent = new Intent(getActivity(),
						CommentDetailActivity.class);
			}
		}
        else if ("cn.teltaren.xxt.hebei".equals(BaseApplication
                .getConfig().getPkName())) {
            if (selectedNews.getType() == 4) {
                intent = new Intent(getActivity(),
                        JxCommentDetailActivity.class);
            } else {
                intent = new Intent(getActivity(),
                        CommentDetailActivity.class);
            }
        }
		// 其他
		else {
			intent = new Intent(getActivity(), CommentDetailActivity.class);
		}
		intent.putExtra("CampusNews", selectedNews);
		// selectedNews stays set after this so that onActivityResult can find the same object in
		// newsList.
		startActivityForResult(intent, commentRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == commentRequestCode) {
			Activity a = getActivity();
			if (resultCode == a.RESULT_OK) {
				String flag = data.getStringExtra("flag");
				int commentCount = data.getIntExtra("count", 0);
				// The detail screen reports through the "flag" extra: "delete" removes the item,
				// "praise" swaps in the updated item sent back, and any other value only updates
				// the comment count.
				if (flag.equals("delete")) {
					if (newsList.contains(selectedNews)) {
						newsList.remove(selectedNews);
						newsAdapter.notifyDataSetChanged();
					}
				} else if ("praise".equals(flag)) {
					int curPos = newsList.indexOf(selectedNews);
					CampusNews campusNews = (CampusNews) data
							.getSerializableExtra("campusNews");// 重新评论某一条说说，获取服务端评论完后的新动态
					campusNews.setCommentCount(commentCount);
					if (curPos >= 0
							&& newsList.size() >= (curPos + 1)) {
						// Replaces in place. With curPos 2, add puts the new item at 2 and shifts
						// the old one to 3, which remove then drops, so the order of the other
						// items is kept.
						newsList.add(curPos, campusNews);
						newsList.remove(curPos + 1);
						newsAdapter.notifyDataSetChanged();
					}
				} else {
					// 处理评论事件
					int curPos = newsList.indexOf(selectedNews);
					// Adding and then removing the same object leaves the order unchanged; only
					// the new count changes what the adapter draws.
					selectedNews.setCommentCount(commentCount);
					if (curPos >= 0
							&& newsList.size() >= (curPos + 1)) {
						newsList.add(curPos, selectedNews);
						newsList.remove(curPos + 1);
						newsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Sends one query whose form depends on loadState. At -1 it shows a cancelable progress dialog
	 * and asks for the newest page with cursor "0"; at 0 it asks for the same page silently; at 1
	 * it passes the dt of the last item in newsList to get the page after it. The reply comes back
	 * in onGetResult.
	 */
	private void requestNews(int queryType) {

		if (getActivity().getPackageName().equals("cn.teltaren.xxt.guangdong")) {
			if (loadState == -1) {
				DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
				DialogUtil.setDialogCancelable(true);
				ApiClient.getInstance(getActivity()).queryCampusNews(
						"0",
						pageSize,
						queryType,
						0,
						typeId,
						0,
						BaseApplication.getRole().getClassId(),
						this);
			} else if (loadState == 0) {
				ApiClient.getInstance(getActivity()).queryCampusNews(
						"0",
						pageSize,
						queryType,
						0,
						typeId,
						0,
						BaseApplication.getRole().getClassId(),
						this);
			} else if (loadState == 1) {
				// With nothing loaded there is no cursor, so no request is sent and the pull-up
				// spinner is stopped here instead of in onGetResult.
				if (newsList.size() > 0) {
					ApiClient.getInstance(getActivity()).queryCampusNews(
							newsList.get(newsList.size() - 1).getDt(),
							pageSize,
							queryType,
							0,
							typeId,
							0,
							BaseApplication.getRole().getClassId(),
							this);

				} else {
					Toast.makeText(getActivity(), "没有动态", Toast.LENGTH_SHORT)
							.show();
					refreshListView.onRefreshComplete();
				}

			}
		} else {
			if (loadState == -1) {
				DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
				DialogUtil.setDialogCancelable(true);
				ApiClient.getInstance(getActivity())
						.queryCampusNews("0", pageSize, queryType,
								0,
								typeId,
								0,
								BaseApplication.getRole().getClassId(), this);
			} else if (loadState == 0) {
				ApiClient.getInstance(getActivity()).queryCampusNews(
						"0",
						pageSize,
						queryType,
						0,
						typeId,
						0,
						BaseApplication.getRole().getClassId(),
						this);
			} else if (loadState == 1) {
				if (newsList.size() > 0) {
					ApiClient.getInstance(getActivity()).queryCampusNews(
							newsList.get(newsList.size() - 1).getDt(),
							pageSize,
							queryType,
							0,
							typeId,
							0,
							BaseApplication.getRole().getClassId(),
							this);

				} else {
					Toast.makeText(getActivity(), "没有动态", Toast.LENGTH_SHORT)
							.show();
					refreshListView.onRefreshComplete();
				}

			}
		}
	}

	@Override
	public void onGetResult(String action, String msg, JSONObject result, int status) {
		// 请求成功
		if (status != 1 && result!=null) {
			DialogUtil.closeProgressDialog();

			CampusList campusList = new Gson().fromJson(result.toString(),
					CampusList.class);
			// A reply with no item collection ends the refresh and returns without touching
			// newsList.
			if (campusList != null && campusList.getItems() != null) {
				Collection<CampusNews> temp = campusList.getItems();// 原始

				// 去掉状态为2的动态
				Collection<CampusNews> removeTemp = new ArrayList<CampusNews>();
				// Items with status 2 are gathered during the loop and removed in a single step
				// after it.
				for (CampusNews cn : temp) {
					if (cn.getStatus() == 2) {
						removeTemp.add(cn);
					}
				}
				temp.removeAll(removeTemp);

				// First load: closes the dialog, refills newsList and builds a new adapter, with
				// pkName choosing mode 2 or 1.
				if (loadState == -1) {
					DialogUtil.closeProgressDialog();
					newsList.clear();
					// 内容适配器
					newsList.addAll(campusList.getItems());

					if ("cn.teltaren.xxt".equals(pkName)) {
						newsAdapter = new CampusNewsAdapter(context, newsList,
								2);
					} else {
						newsAdapter = new CampusNewsAdapter(context, newsList,
								1);
					}
					listView.setAdapter(newsAdapter);
				}
				// 下拉刷新
				if (loadState == 0) {
					// Pull-down or resume: replaces the contents with the filtered page.
					newsList.clear();
					newsList.addAll(temp);
				}

				// 上拉加载更多
				if (loadState == 1) {
					// Pull-up: appends the filtered page after the current items.
					if (temp.size() > 0) {
						newsList.addAll(temp);
					}
				}
				tipText.setText("今天有" + campusList.getCircleUsers()
						+ "位老师、家长在讨论话题");
				// Covers a reply that arrives with loadState 0 or 1 before any adapter exists, so
				// the list is always given one.
				if (newsAdapter == null) {
					if ("cn.teltaren.xxt".equals(pkName)) {
						newsAdapter = new CampusNewsAdapter(context, newsList,
								2);
					} else {
						newsAdapter = new CampusNewsAdapter(context, newsList,
								1);
					}
					listView.setAdapter(newsAdapter);
				}
				newsAdapter.notifyDataSetChanged();

			} else {
				refreshListView.onRefreshComplete();
				return;
			}

		} else {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
		}

		// 按时间倒序排列
		if (!"cn.teltaren.xxt".equals(pkName)) {
			// Orders by the dt string, largest first: for dt values "2" and "1", compare returns
			// -1, so "2" comes first.
			Collections.sort(newsList, new Comparator<CampusNews>() {

				@Override
				public int compare(CampusNews n1, CampusNews n2) {
					if (n1.getDt().compareTo(n2.getDt()) >= 0) {
						return -1;
					} else {
						return 1;
					}
				}
			});
		}

		// Stops the pull spinner on both the success and error paths; the empty-items path stops
		// it itself before returning.
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
