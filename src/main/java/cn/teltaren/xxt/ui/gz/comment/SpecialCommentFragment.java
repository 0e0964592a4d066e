/*
 * Shows one topic's comments in a pull-to-refresh list, using comment-list requests of type 3,
 * loading the first page as soon as the view is built. onCreateView wires the list, adapter and
 * listeners, then loads. The static nested listeners and callbacks call back into the fragment's
 * package-private members. The shared state is the comments list: a first-page callback replaces
 * it, a load-more callback appends to it, and after either the adapter is rebuilt from it. Tapping
 * a comment opens its details screen for a result, and a type 1 result removes that comment from
 * the list.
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
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZCommentsAdapter;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.xxt.ui.gz.topic.GZCommentsDetailsActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * ValidFragment lint is suppressed because the class also has a constructor with arguments,
 * besides the no-argument one the system uses when it recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class SpecialCommentFragment extends XXTBaseFragment {
	private View rootView;
	private Context context;
	PullToRefreshListView listView;
	private ListView listViewContent;
	/**
	 * Every loaded comment in order; the adapter is refilled from this list after each successful
	 * load, and its last element's dt is the cursor loadMore sends.
	 */
	LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();
	GZCommentsAdapter adapter;
	ExpertTopic topic;
	/**
	 * Static and shared by all instances: adapterPageSize goes to the adapter, into each request
	 * and into the circleId extra; requestCode tags detail-screen launches.
	 */
	static int adapterPageSize = 8, requestCode = 100;	
	Handler handler;
	/**
	 * commentType 3 is what sets these requests apart from the sibling fragments, which send 2 and
	 * 1 in otherwise identical calls.
	 */
	private static int pageSize=10,commentType=3;
	
	/**
	 * Android calls this constructor on recreation; topic comes back from the arguments in
	 * onCreate.
	 */
	public SpecialCommentFragment(){
		
	}

	public SpecialCommentFragment(ExpertTopic topic, Handler handler) {
		this.topic = topic;
		// handler lives only in this field, not in the arguments, so a recreated instance has it
		// null.
		this.handler = handler;
		Bundle args = new Bundle();
		args.putSerializable("topic", topic);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			topic = (ExpertTopic) getArguments().getSerializable("topic");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gz_comment_fragment, null);
		context = rootView.getContext();
		initViews(rootView);
		initAdapter();
		bindItemClick();
		loadComments();
		return rootView;
	}

	private void initViews(View rootView) {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.comment_listview);
		// BOTH enables pulls from either end; CommentRefreshListener maps the start pull to a
		// reload and the end pull to the next page.
		listView.setMode(Mode.BOTH);
		listViewContent = listView.getRefreshableView();
		
		listView.setLoadingDrawable(null, Mode.PULL_FROM_START);
		listView.setRefreshingLabel(null, Mode.PULL_FROM_START);
		listView.setPullLabel("下拉回到底部", Mode.PULL_FROM_START);
		listView.setReleaseLabel("放手回到底部",Mode.PULL_FROM_START);
	}
	
	private void bindItemClick() {

		
		listViewContent
				.setOnItemClickListener(new CommentItemClickListener(this));
	}

	private void initAdapter() {
		listView.setOnRefreshListener(new CommentRefreshListener(this));
		adapter = new GZCommentsAdapter(getActivity(), adapterPageSize);
		adapter.setTopicMode(true);
		
		listViewContent.setAdapter(adapter);
	}

	private void loadComments() {
		// With no topic nothing is requested, but onRefreshComplete still runs so a pull that led
		// here does not stay in the refreshing state.
		if (topic == null) {
			listView.onRefreshComplete();
			return;
		}
		TopicApi.getInstance().getTopicCommentList(getActivity(), 0, topic.getId(), commentType, 1, pageSize, 0L,
				adapterPageSize, 0, new CommentLoadCallback(this));
	}

	/**
	 * Precondition: comments is non-empty and its last dt parses as a long; a last dt of "1500" is
	 * sent as 1500L.
	 */
	final void loadMore() {
		TopicApi.getInstance().getTopicCommentList(getActivity(), 0, topic.getId(), commentType, 2, pageSize,
				Long.parseLong(comments.get(comments.size() - 1).getDt()),
				adapterPageSize, 0, new CommentLoadMoreCallback(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == SpecialCommentFragment.requestCode) {
			Bundle b = data.getExtras();
			if (b.containsKey("type")) {
				int type = b.getInt("type");
				CampusNewsComment comment = null;
				if (b.containsKey("bean")) {
					comment = (CampusNewsComment) b.getSerializable("bean");
				}
				
				// type 1: drop the returned comment from the list
				if (comment != null && type == 1) {
					// Matching is by id; removing from comments too keeps the next rebuild from
					// bringing the comment back, and the break ends the for-each right after the
					// list changes.
					for (CampusNewsComment cc : adapter.getList()) {
						if (cc.getId() == comment.getId()) {
							adapter.getList().remove(cc);
							comments.remove(cc);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	/** 下拉重新加载第一页，上拉取更早的评论 */
	static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final SpecialCommentFragment fragment;

		CommentRefreshListener(SpecialCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.loadComments();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With nothing loaded there is no last dt to page from, so an end pull falls back to a
			// first-page load.
			if (fragment.comments.isEmpty()) {
				fragment.loadComments();
			} else {
				fragment.loadMore();
			}
		}
	}

	/** 点一条评论：打开它的评论详情（回复、删除） */
	static class CommentItemClickListener implements AdapterView.OnItemClickListener {
		private final SpecialCommentFragment fragment;

		CommentItemClickListener(SpecialCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CampusNewsComment) {
				Intent intent = new Intent(fragment.getActivity(), GZCommentsDetailsActivity.class);
				intent.putExtra("comment", (CampusNewsComment) item);
				intent.putExtra("topicId", fragment.topic.getId());
				intent.putExtra("circleId", adapterPageSize);
				fragment.startActivityForResult(intent, requestCode);
			}
		}
	}

	/** 第一页替换列表，更多接在后面 */
	static class CommentLoadCallback implements ResultCallback {
		final SpecialCommentFragment fragment;

		CommentLoadCallback(SpecialCommentFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onGetResult(String url, String key, JSONObject obj, int flag) {
			fragment.listView.onRefreshComplete();
			if (flag != 0 || obj == null) {
				ToastUtil.showToast(fragment.getActivity(), "网络连接出错，请重试...");
				return;
			}
			List<CampusNewsComment> list = JsonParser.fromJsonList(obj.optString("items"), CampusNewsComment.class);
			// The runtime class picks the behaviour: with 10 shown and a load-more result of 10,
			// comments grows to 20 and the adapter is refilled with all 20.
			if (!(this instanceof CommentLoadMoreCallback)) {
				fragment.comments.clear();
			}
			fragment.comments.addAll(list);
			fragment.adapter.clearItems();
			fragment.adapter.appendItems(fragment.comments);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	static class CommentLoadMoreCallback extends CommentLoadCallback {
		CommentLoadMoreCallback(SpecialCommentFragment fragment) {
			super(fragment);
		}
	}
}
