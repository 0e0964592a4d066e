/*
 * Shows a pull-to-refresh list of collected campus posts for the current role's class, fetched
 * from ApiClient with this activity as the ResultCallback. onCreate builds the views, binds the
 * listeners and sends the first request. CollectionRefreshListener sets loadMode and calls
 * requestPage, and onGetResult merges the reply into newsList according to that same loadMode,
 * then re-sorts it newest first with CollectionTimeComparator. Tapping a row opens the detail
 * screen for a result, and onActivityResult removes or replaces the tapped entry in place. Fetched
 * items are stamped with circle id 5, and loadCachedNews rebuilds the list from database rows
 * carrying that id.
 */
package cn.teltaren.xxt.ui.dynamic;

import android.text.TextWatcher;
import android.text.Editable;
import java.util.Comparator;
import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.circle.square.SquareCommentDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MyColletionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

	PullToRefreshListView refreshListView;
	private ListView listView;
	CampusNewsAdapter2 adapter;
	EditText searchEdit;

	/**
	 * Number of items asked for on each request; it is passed as the second argument to
	 * getCampusNews.
	 */
	private int pageSize = 15;
	/**
	 * Chooses both how requestPage asks and how onGetResult merges: -1 is the first load (replace
	 * the list), 0 is pull-down (prepend) and 1 is pull-up (append). It starts at -1, and only
	 * CollectionRefreshListener changes it.
	 */
	int loadMode = -1;

	Context context;
	/**
	 * Backing list shared with the adapter, so edits show only after notifyDataSetChanged. It is a
	 * LinkedList so that pull-down results can be pushed with addFirst.
	 */
	LinkedList<CampusNews> newsList = new LinkedList<CampusNews>();
	TextView tipText;
	View headerView;

	/**
	 * Tags the detail-screen launch so that onActivityResult reacts only to that result.
	 */
	private static int REQUEST_CODE = 100;
	/**
	 * The row opened last; onActivityResult finds it again by equality to remove or replace it.
	 */
	CampusNews selectedNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collect_activity);

		context = this;
		// The views must exist before listeners bind to them. The first request runs while
		// loadMode is still -1, so it shows the progress dialog and asks from cursor "0".
		initViews();
		bindListeners();
		requestPage(1);
	}

	/**
	 * Rebuilds the list from the local cache, keeping only rows with circle id 5, and sets a new
	 * adapter. If reading the database throws, an adapter is still set over whatever newsList
	 * already holds. The tip text is set only when the campus list was read.
	 */
	private void loadCachedNews() {
		// The header is added before any adapter is set, as ListView on older platforms requires.
		listView.addHeaderView(headerView);

		Collection<CampusNews> collectNews = new ArrayList<CampusNews>();
		CampusList list = null;

		try {
			CampusDatabase db = CampusDatabase.getInstance(context);

			list = db.getCampusList();

			List<CampusNews> news2 = db.getNewsList();
			for (CampusNews news : news2) {
				if (news.getCircleId() == 5) {
					collectNews.add(news);
				}
			}

			newsList.clear();
			newsList.addAll(collectNews);

			adapter = new CampusNewsAdapter2(context, newsList, 1);

			listView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();

			adapter = new CampusNewsAdapter2(context, newsList, 1);
			listView.setAdapter(adapter);
		}

		if (list != null)
			tipText.setText("今天有" + list.getCircleUsers() + "位老师、家长在讨论话题");
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(new CollectionRefreshListener(this));
	}

	private void initViews() {
		// The header is inflated with no parent, and its tip text starts hidden; it joins the list
		// only in loadCachedNews.
		headerView = getLayoutInflater().inflate(R.layout.search_edit, null);
		refreshListView = (PullToRefreshListView) findViewById(R.id.school_dynamic_listview);
		tipText = (TextView) headerView.findViewById(R.id.tv_tip);
		tipText.setVisibility(View.GONE);
		listView = refreshListView.getRefreshableView();
		searchEdit = (EditText) headerView.findViewById(R.id.et_search);
		// BOTH allows pulling from the top and from the bottom, which the refresh listener maps to
		// loadMode 0 and 1.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Focusing the search box opens TopicSearchActivity instead of filtering this list.
		searchEdit.setOnFocusChangeListener(new CollectionFocusListener(this));
		searchEdit.addTextChangedListener(new CollectionSearchWatcher(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		default:
			Intent intent = new Intent(this, SquareCommentDetailActivity.class);
			// The position is reduced by one before indexing newsList, so row 1 maps to entry 0.
			selectedNews = newsList.get(position - 1);
			intent.putExtra("CampusNews", selectedNews);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCodes, int resultCodes, Intent data) {
		super.onActivityResult(requestCodes, resultCodes, data);
		// Only RESULT_OK replies to REQUEST_CODE are handled. Flag "delete" drops the entry, and
		// "praise" swaps in the updated post sent back as "campusNews".
		if (requestCodes == REQUEST_CODE && resultCodes == Activity.RESULT_OK) {
			String flag = data.getStringExtra("flag");
			if (flag.equals("delete")) {
				newsList.remove(selectedNews);
				adapter.notifyDataSetChanged();
			} else if ("praise".equals(flag)) {
				int idx = newsList.indexOf(selectedNews);
				CampusNews news = (CampusNews) data.getSerializableExtra("campusNews");
				// Inserting and then removing replaces the entry in place. With idx 2, the new
				// post goes to 2, the old one shifts to 3 and is removed, so the row keeps its
				// position.
				newsList.add(idx, news);
				newsList.remove(idx + 1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The dt cursor depends on loadMode. The first load asks from "0". Pull-down asks from the dt
	 * of the first entry, which is the newest after onGetResult's sort. Pull-up asks from the dt
	 * of the last, oldest entry. On an empty list, pull-down falls back to "0" with a dialog,
	 * while pull-up shows a toast and ends the refresh without sending a request.
	 */
	final void requestPage(int page) {
		if (loadMode == -1) {
			DialogUtil.showProgressDialog(MyColletionActivity.this, "正在查询列表，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// The 5 here matches the circle id stamped onto results in onGetResult and filtered on
			// in loadCachedNews.
			ApiClient.getInstance(context).getCampusNews("0", pageSize, page, 0, 5, 0, BaseApplication.getRole().getClassId(), this);
		} else if (loadMode == 0) {
			if (newsList.size() > 0) {
				ApiClient.getInstance(context).getCampusNews(newsList.get(0).getDt(), pageSize, page, 0, 5, 0, BaseApplication.getRole().getClassId(), this);
			} else {
				DialogUtil.showProgressDialog(MyColletionActivity.this, "获取收藏列表中，请稍候...");
				DialogUtil.setDialogCancelable(true);
				ApiClient.getInstance(context).getCampusNews("0", pageSize, page, 0, 5, 0, BaseApplication.getRole().getClassId(), this);
			}
		} else if (loadMode == 1) {
			if (newsList.size() > 0) {
				ApiClient.getInstance(context)
						.getCampusNews(newsList.get(newsList.size() - 1).getDt(), pageSize, page, 0, 5, 0, BaseApplication.getRole().getClassId(), this);
			} else {
				Toast.makeText(MyColletionActivity.this, "没有话题", Toast.LENGTH_SHORT).show();
				refreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onGetResult(String optName, String result, JSONObject response, final int retCode) {
		// retCode 1 is treated as a network error. Only a toast is shown and the list is left as
		// it is, but the sort and refresh completion at the end still run.
		if (retCode == 1) {
			Toast.makeText(MyColletionActivity.this, "网络连接出错，请重试...", Toast.LENGTH_SHORT).show();
		} else {
			CampusList resultList = FastJsonUtil.parseObject(response.toString(), CampusList.class);
			// When the body or its items are missing, the dialog closes, the spinner stops and the
			// method returns before the sort.
			if (resultList == null || resultList.getItems() == null) {
				DialogUtil.closeProgressDialog();
				refreshListView.onRefreshComplete();
				return;
			}

			try {
				List<CampusNews> list = resultList.getItems();
				// Every item is tagged with circle id 5 before saving, so cached collection rows
				// can be told apart. Failures in this database work are caught, so the list update
				// below still happens.
				for (CampusNews campusNews : list) {
					campusNews.setCircleId(5);
				}

				CampusDatabase db = CampusDatabase.getInstance(context);
				db.saveCampusList(resultList);

				Collection<CampusNews> collectNews = new ArrayList<CampusNews>();

				List<CampusNews> news2 = db.getNewsList();
				for (CampusNews news : news2) {
					if (news.getCircleId() == 5) {
						collectNews.add(news);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Collection<CampusNews> tempList = resultList.getItems();
			if (loadMode == -1) {// 第一页的加载
				DialogUtil.closeProgressDialog();
				newsList.clear();
				newsList.addAll(resultList.getItems());
				// On the first page a new adapter replaces any old one, set through
				// refreshListView. The no-data image shows only when the reply is empty.
				adapter = new CampusNewsAdapter2(context, newsList, 1);
				refreshListView.setAdapter(adapter);
				if (newsList.size() > 0)
					findViewById(R.id.iv_no_data).setVisibility(View.GONE);
				else
					findViewById(R.id.iv_no_data).setVisibility(View.VISIBLE);
			}
			if (loadMode == 0) {// 下拉刷新状态
				DialogUtil.closeProgressDialog();
				// If a pull-down reply arrives before any adapter exists, one is made here so the
				// notify below has a target.
				if (adapter == null) {
					adapter = new CampusNewsAdapter2(context, newsList, 1);
					refreshListView.setAdapter(adapter);
				}
				if (tempList.size() > 0) {
					Iterator<CampusNews> iter = tempList.iterator();
					// The loop walks the reply forward while pushing each item to the front, so
					// the order reverses. For example, reply [a, b, c] onto [x] gives [c, b, a,
					// x]. The sort at the end of the method restores dt order.
					for (int i = tempList.size() - 1; i >= 0; i--) {
						newsList.addFirst(iter.next());
					}
				}
			}
			if (loadMode == 1) {// 上拉加载更多状态
				// Pull-up appends the older items after the existing ones.
				if (tempList.size() > 0)
					newsList.addAll(tempList);
			}
			tipText.setText("今天有" + resultList.getCircleUsers() + "位老师、家长在讨论话题");
			adapter.notifyDataSetChanged();
		}
		// Sorts newest first after every reply that gets this far, errors included.
		// onRefreshComplete then stops whichever spinner started the request.
		Collections.sort(newsList, new CollectionTimeComparator(this));
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 下拉取更新的收藏，上拉加载更早的收藏 */
	static class CollectionRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		/**
		 * The activity whose loadMode and requestPage this listener drives.
		 */
		private final MyColletionActivity activity;

		CollectionRefreshListener(MyColletionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A visible footer means a pull from the bottom (1); otherwise it is a pull from the
			// top (0). The page is always 1, so successive loads differ only by the dt cursor that
			// requestPage chooses.
			activity.loadMode = refreshView.isFooterShown() ? 1 : 0;
			activity.requestPage(1);
		}
	}

	/** 搜索框获得焦点时打开话题搜索 */
	static class CollectionFocusListener implements View.OnFocusChangeListener {
		/**
		 * The activity that starts the search screen.
		 */
		private final MyColletionActivity activity;

		CollectionFocusListener(MyColletionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus launches the search; losing focus does nothing.
			if (hasFocus) {
				activity.startActivity(new Intent(activity, TopicSearchActivity.class));
			}
		}
	}

	static class CollectionSearchWatcher implements TextWatcher {
		CollectionSearchWatcher(MyColletionActivity activity) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 新的在前 */
	static class CollectionTimeComparator implements Comparator<CampusNews> {
		CollectionTimeComparator(MyColletionActivity activity) {
		}

		@Override
		public int compare(CampusNews lhs, CampusNews rhs) {
			// Compares rhs against lhs as longs, so larger dt values sort first. For example, dt
			// 200 comes before dt 100.
			return Long.valueOf(rhs.getDt()).compareTo(Long.valueOf(lhs.getDt()));
		}
	}
}
