/*
 * Shows the comments of one topic newest first (sortType 1), ten per page, in a pull-to-refresh
 * list. The fragment's LinkedList of comments is the source for display: LatestLoadCallback2
 * clears it for a first-page load, and LatestLoadMoreCallback2 appends a page fetched after the
 * last comment's dt. After each reply the adapter is emptied and refilled from that list.
 * Pull-down reloads the first page and pull-up pages on. Edits or deletions returned by the
 * comment detail screen are applied to both the adapter's list and the fragment's list, keeping
 * the two aligned.
 */
package cn.teltaren.xxt.ui.gz.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZCommentsAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.xxt.ui.gz.topic.GZCommentsDetailsActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LatestCommentFragment extends XXTBaseFragment {

	private static int pageSize = 10;
	private static int sortType = 1; // 1按时间排序；2：按喜欢排序
	
	static int requestCodeComment = 100;
	
	PullToRefreshListView refreshListView;
	private ListView listView;

	private View rootView;
	private Context context;

	GZCommentsAdapter commentAdapter;
	/**
	 * Loaded pages in display order; the adapter is refilled from it and its last element's dt is
	 * the cursor for the next page.
	 */
	LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();

	/**
	 * Given to the adapter, to every comment request, and to the detail screen as "circleId".
	 */
	int adapterMode;
	CampusNews news;

	private Handler parentHandler;

	public LatestCommentFragment() {
		super();
	}

	/**
	 * The topic set here is read by item clicks and by every request; without it, loadComments
	 * ends the refresh and loads nothing.
	 */
	public LatestCommentFragment(int adapterMode, CampusNews news,
			Handler parentHandler) {
		super();
		this.adapterMode = adapterMode;
		this.news = news;
		this.parentHandler = parentHandler;
	}

	public void reloadComments() {
		// The list and adapter a reply writes to are created in onCreateView, so a reload before
		// the view exists is skipped.
		if (rootView != null) {
			loadComments();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gz_comment_fragment, null);
		context = rootView.getContext();
		bindViews(rootView);
		initAdapter();
		bindItemClick();
		loadComments();
		return rootView;
	}

	private void bindViews(View view){
		
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.comment_listview);

		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = refreshListView.getRefreshableView();
		// Only the pull-from-start end is relabelled, with its loading drawable and refreshing
		// label cleared; the other end keeps the widget's defaults.
		refreshListView.setLoadingDrawable(null, PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setRefreshingLabel(null, PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setPullLabel("下拉回到底部", PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setReleaseLabel("放手回到底部", PullToRefreshBase.Mode.PULL_FROM_START);
		
	}
	
	private void bindItemClick(){
		listView.setOnItemClickListener(new LatestItemClickListener2(this));
	}
	
	private void initAdapter(){
		refreshListView.setOnRefreshListener(new LatestRefreshListener2(this));
		commentAdapter = new GZCommentsAdapter(getActivity(), adapterMode);
		commentAdapter.setCommentListMode(true);
		listView.setAdapter(commentAdapter);
	}
	
	private void loadComments() {
		// Without a topic there is nothing to request; ending the refresh stops a pull from
		// spinning.
		if (news == null) {
			refreshListView.onRefreshComplete();
			return;
		}

		// The first page passes 1 with cursor 0L; loadMoreComments passes 2 with a dt cursor.
		TopicApi.getInstance().getTopicCommentList(getActivity(), 0, news.getId(), sortType, 1, pageSize, 0L, adapterMode, 0, new LatestLoadCallback2(this));

	}
	
	final void loadMoreComments() {
		// Reached only with a non-empty list (see LatestRefreshListener2); the last dt must be a
		// decimal number, or Long.parseLong throws NumberFormatException.
		TopicApi.getInstance().getTopicCommentList(getActivity(), 0, news.getId(), sortType, 2, pageSize, Long.parseLong(comments.get(comments.size() - 1).getDt()), adapterMode, 0, new LatestLoadMoreCallback2(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity context = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeComment) {
				Bundle b = data.getExtras();
				if (b.containsKey("type")) {
					int type = b.getInt("type");
					CampusNewsComment bean = null;
					if (b.containsKey("bean")) {
						bean = (CampusNewsComment) b.getSerializable("bean");
					}
					if (bean != null) {
						// 修改
						if (type == 2) {
							List<CampusNewsComment> lists = commentAdapter.getList();
							for (int i = 0; i < lists.size(); i++) {
								if (lists.get(i).getId() == bean.getId()) {
									commentAdapter.getList().set(i, bean);
									// The same index i is written in both lists. This relies on
									// the last reply having refilled the adapter from comments in
									// the same order, and comments must match because the next
									// reply rebuilds the adapter from it.
									comments.set(i, bean);
									commentAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
						// 删除
						else if (type == 1) {
							List<CampusNewsComment> lists = commentAdapter
									.getList();
							for (CampusNewsComment item : lists) {
								if (item.getId() == bean.getId()) {
									commentAdapter.getList().remove(item);
									// Removing the same object from comments keeps it aligned with
									// the adapter's list; the break then stops the for-each before
									// it meets the changed list.
									comments.remove(item);
									commentAdapter.notifyDataSetChanged();
									break;
								}
							}
						}

					}
				}
			}
		}
	}

	/** 下拉重新加载第一页，上拉取更早的评论 */
	static class LatestRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final LatestCommentFragment fragment;

		LatestRefreshListener2(LatestCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadComments();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With nothing loaded there is no dt cursor, so a pull-up falls back to the first
			// page.
			if (fragment.comments.isEmpty()) {
				fragment.loadComments();
			} else {
				fragment.loadMoreComments();
			}
		}
	}

	/** 点一条评论：打开它的评论详情（回复、删除） */
	static class LatestItemClickListener2 implements AdapterView.OnItemClickListener {
		private final LatestCommentFragment fragment;

		LatestItemClickListener2(LatestCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows are counted by getItemAtPosition, so only rows that hold a comment open
			// the detail screen.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CampusNewsComment) {
				Intent intent = new Intent(fragment.getActivity(), GZCommentsDetailsActivity.class);
				intent.putExtra("comment", (CampusNewsComment) item);
				intent.putExtra("topicId", fragment.news.getId());
				intent.putExtra("circleId", fragment.adapterMode);
				fragment.startActivityForResult(intent, requestCodeComment);
			}
		}
	}

	/** 第一页替换列表，更多接在后面 */
	static class LatestLoadCallback2 implements ResultCallback {
		final LatestCommentFragment fragment;

		LatestLoadCallback2(LatestCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onGetResult(String url, String key, JSONObject obj, int flag) {
			// Stopping the indicator first ends the pull on failure as well; a failed reply keeps
			// the current comments.
			fragment.refreshListView.onRefreshComplete();
			if (flag != 0 || obj == null) {
				ToastUtil.showToast(fragment.getActivity(), "网络连接出错，请重试...");
				return;
			}
			List<CampusNewsComment> list = JsonParser.fromJsonList(obj.optString("items"), CampusNewsComment.class);
			// The callback's class decides the mode: only LatestLoadMoreCallback2 keeps the old
			// comments. Example: with 10 held, a more-page of 3 gives 13, while a first-page reply
			// of 10 gives 10.
			if (!(this instanceof LatestLoadMoreCallback2)) {
				fragment.comments.clear();
			}
			fragment.comments.addAll(list);
			// Rebuilding the adapter from comments after each reply keeps the two lists in the
			// same order, which onActivityResult depends on.
			fragment.commentAdapter.clearItems();
			fragment.commentAdapter.appendItems(fragment.comments);
			fragment.commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Exists only as a marker type for the instanceof test in onGetResult.
	 */
	static class LatestLoadMoreCallback2 extends LatestLoadCallback2 {
		LatestLoadMoreCallback2(LatestCommentFragment fragment) {
			super(fragment);
		}
	}
}
