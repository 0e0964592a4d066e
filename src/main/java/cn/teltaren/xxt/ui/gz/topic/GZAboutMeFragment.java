/*
 * Shows a pull-to-refresh list of topics to a signed-in user, or a login prompt when there is no
 * role or the user id is 112. The field loadMode controls both the request that loadTopics sends
 * and the way onGetResult merges the reply. A value of -1 means the first load, with a progress
 * dialog. A value of 0 reloads the first page, and 1 fetches items after the adapter's last item
 * and appends them. Each reply drops items with status 2 before they reach the adapter. Results
 * returned from the topic detail screen replace, remove or re-circle matching items in place,
 * found by id.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZAboutMeAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.ui.gz.detail.TopicDetailActivity;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 与我相关热门话题Fragment
 *
 */
public class GZAboutMeFragment extends XXTBaseFragment implements
		AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * Shared by startActivityForResult in onItemClick and the request-code check in
	 * onActivityResult, so both must use this same value.
	 */
	private static int detailRequestCode = 100;
	private GZAboutMeAdapter adapter;
	PullToRefreshListView pullRefreshView;

	private ListView listView;
	/**
	 * Sent unchanged with every request; nothing in this class changes pageOffset or pageSize.
	 */
	private int pageOffset = 0;
	private int pageSize = 10;

	private Context context;
	/**
	 * Stays -1 until the first successful topic-list result, which sets it to 0; after that the
	 * refresh listener sets it to 0 or 1 before each load.
	 */
	int loadMode = -1;
	/**
	 * Holds only the page from the latest reply; the adapter keeps the accumulated rows.
	 */
	LinkedList<CampusNews> topics = new LinkedList<CampusNews>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Role role = BaseApplication.getRole();
		View view = null;
		// Guests get the login view, so listView and pullRefreshView are never created and
		// loadMode stays -1.
		if (role != null && role.getUserId() != 112) {
			view = inflater.inflate(R.layout.gz_about_me_fragment, null);
			// Kept so that callbacks arriving later can still build adapters and show toasts.
			context = view.getContext();
			initViews(view);
			bindListeners();
			loadTopics(1);
		} else {
			view = createNoLoginView(inflater);
		}
		return view;
	}

	private View createNoLoginView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.gz_my_circle_nologin, null);
		TextView tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		tv_no_data.setText(R.string.myCircleTopicNoData);
		Button loginBtn = (Button) view.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new LoginButtonListener(this));
		return view;
	}


	private void initViews(View view) {
		pullRefreshView = (PullToRefreshListView) view
				.findViewById(R.id.newest_listview);
		// BOTH enables pull down and pull up, and each direction reaches TopicRefreshListener.
		pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullRefreshView.getRefreshableView();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		pullRefreshView.setOnRefreshListener(new TopicRefreshListener(this));
	}

	public void refresh() {
		// Does nothing before the first result arrives, which includes the case where the login
		// view was built instead of the list.
		if (loadMode > -1) {
			loadMode = 0;
			loadTopics(1);
		}
	}

	private void loadTopics(int page) {
		if (loadMode == -1) {
			DialogUtil
					.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// The first load sends the same "0"/0L cursor as mode 0; the only difference is the
			// cancelable progress dialog.
			TopicApi.getInstance().requestTopicList(getActivity(), "0", 0L, pageSize, page, 0,
					pageOffset, 0, 0, 0, this);
		} else if (loadMode == 0) {
			TopicApi.getInstance().requestTopicList(getActivity(), "0", 0L, pageSize, page, 0,
					pageOffset, 0, 0, 0, this);
		} else if (loadMode == 1) {
			// A mode 1 request is sent only when the adapter has a last item; otherwise just the
			// spinner stops and no callback follows.
			if (adapter != null && adapter.getLastItem() != null) {
				TopicApi.getInstance().requestTopicList(getActivity(), adapter.getLastItem().getDt(),
						adapter.getLastItem().getLastUpdateTime(), pageSize, page, 0,
						pageOffset, 0, 0, 0, this);
			} else {
				pullRefreshView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onGetResult(String url, String key, JSONObject obj,
			int flag) {
		// Closed first, so the dialog goes away whatever the outcome.
		DialogUtil.closeProgressDialog();
		// Flag 1, any key other than "10041", or a null body all fall to the error branch.
		if (flag != 1 && key.equals("10041") && obj != null) {
			Gson gson = new Gson();
			CampusList list = gson
					.fromJson(obj.toString(), CampusList.class);
			if (list == null || list.getItems() == null) {
				pullRefreshView.onRefreshComplete();
				return;
			}
			Collection<CampusNews> newslist = list.getItems();
			Collection<CampusNews> filterList = new ArrayList<CampusNews>();
			// Items with status 2 are collected first and then removed in one call, which avoids
			// changing the collection while iterating it; for example, 10 items with 3 at status 2
			// leave 7.
			for (CampusNews news : newslist) {
				if (news.getStatus() == 2)
					filterList.add(news);
			}
			newslist.removeAll(filterList);
			
			LogUtil.showLog("DYF", "热门话题的大小=="+ newslist.size());
			// After the adapter is built, loadMode becomes 0, so the mode 0 block below also runs
			// in this same call and re-adds the same topics.
			if (loadMode == -1) {
				DialogUtil.closeProgressDialog();
				topics.clear();
				topics.addAll(newslist);
				adapter = new GZAboutMeAdapter(context);
				adapter.setFragment(this);
				adapter.appendItems(topics);
				listView.setAdapter(adapter);
				loadMode = 0;
			}
			if (loadMode == 0) {
				topics.clear();
				topics.addAll(newslist);
				if (adapter == null) {
					adapter = new GZAboutMeAdapter(context);
					adapter.setFragment(this);
					listView.setAdapter(adapter);
				}
				adapter.clearItems();
				adapter.appendItems(topics);
			}
			// The adapter exists here because mode 1 requests are only sent when it has a last
			// item; only the new page is appended, so earlier rows stay.
			if (loadMode == 1) {
				topics.clear();
				topics.addAll(newslist);
				if (newslist.size() > 0) {
					adapter.appendItems((List<CampusNews>) newslist);
				}
			}
			// Fallback so the list always ends up with an adapter attached.
			if (adapter == null) {
				adapter = new GZAboutMeAdapter(context);
				adapter.setFragment(this);
				adapter.appendItems(topics);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} else {
			// On failure the rows already shown are kept; an empty adapter is attached only if
			// none exists yet.
			ToastUtil.showToast(context, "网络连接出错，请重试...");
			if (adapter == null) {
				adapter = new GZAboutMeAdapter(context);
				adapter.setFragment(this);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		// Runs on every path except the early return above, which stops the indicator itself.
		pullRefreshView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Role role = BaseApplication.getRole();
		if (role == null || role.getUserId() == 112) {
			RouteNavigator.navigate(getActivity(),
					RouteConstants.LOGIN);
		} else {
			// Adapter index is position minus one, so a click at position 1 opens item 0.
			CampusNews topic = adapter.getItem(position - 1);
			if (topic != null && topic.getCircleId() != -99999) {
				Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
				// Every topic opened from this list passes circleId 4.
				intent.putExtra("circleId", 4);
				intent.putExtra("bean", topic);
				startActivityForResult(intent, detailRequestCode);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Activity activity = getActivity();
		// Only RESULT_OK is handled, and the returned intent must carry extras.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == detailRequestCode) {
				Bundle args = intent.getExtras();
				Serializable data = null;
				if (args.containsKey("bean")) {
					data = args.getSerializable("bean");
				}
				CampusNews topic = null;
				if (data != null) {
					topic = (CampusNews) data;
				}
				if (args.containsKey("type")) {
					int type = args.getInt("type");
					if (topic != null) {
						// Type 2 swaps in the returned topic at the index with the same id; type 1
						// removes that item.
						if (type == 2) {
							List<CampusNews> items = adapter.getItems();
							for (int i = 0; i < items.size(); i++) {
								if (items.get(i).getId() == topic.getId()) {
									adapter.getItems().set(i, topic);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						} else if (type == 1) {
							Iterator<CampusNews> it = adapter.getItems()
									.iterator();
							while (it.hasNext()) {
								CampusNews news = it.next();
								if (news.getId() == topic.getId()) {


									adapter.getItems().remove(news);
									adapter.notifyDataSetChanged();


									// Breaking right after the list removal keeps the iterator
									// from advancing over a modified list.
									break;
								}
							}
						}
					}
				}
				if (args.containsKey("alterFavorite")) {
					int favoriteCode = args.getInt("alterFavorite");
					// Removes the matching topic only when its author differs from the current
					// user, so the user's own topics stay listed.
					if (favoriteCode == 1) {
						Iterator<CampusNews> it = adapter.getItems()
								.iterator();
						while (it.hasNext()) {
							CampusNews cf = it.next();
							if ((cf.getId() == topic.getId())
									&& (topic.getUserId() != BaseApplication
													.getRole().getUserId())) {
								adapter.getItems().remove(cf);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			} else if (requestCode == 999) {
				Bundle args = intent.getExtras();
				Serializable data = null;
				if (args.containsKey("bean")) {
					data = args.getSerializable("bean");
				}
				SquareBean circle = null;
				if (data != null) {
					circle = (SquareBean) data;
					List<CampusNews> items = adapter.getItems();
					boolean shouldNotify = false;
					for (int i = 0; i < items.size(); i++) {
						CampusNews clazz = items.get(i);
						if (clazz.getTopicCircle() != null
								&& clazz.getTopicCircle().getId() == circle
										.getId()) {
							items.get(i).setTopicCircle(circle);
							shouldNotify = true;
						}
					}
					if (shouldNotify) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/** 未登录时的登录按钮 */
	static class LoginButtonListener implements View.OnClickListener {
		private final GZAboutMeFragment fragment;

		LoginButtonListener(GZAboutMeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			RouteNavigator.navigate(fragment.getActivity(), RouteConstants.LOGIN);
		}
	}

	/** 下拉取列表最后一条之后的，上拉重新加载第一页 */
	static class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GZAboutMeFragment fragment;

		TopicRefreshListener(GZAboutMeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The mode is set before the call because loadTopics reads it to pick the request.
			fragment.loadMode = 1;
			fragment.loadTopics(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadMode = 0;
			fragment.loadTopics(1);
		}
	}
}
