/*
 * Shows one comment as the list header with its replies below, and lets the user reply to it, copy
 * its text, or delete it when they are the author. onCreate reads the comment and ids from the
 * intent extras, draws the header with bindComment, and loads the first page of replies. loadMode
 * picks the request cursor in loadComments, and loadState picks how onGetResult merges the page.
 * onGetResult handles both the reply list (key "10049") and the result of a sent reply (key
 * "10044"). A successful reply reloads the list and refetches the comment through ReplyCallback so
 * its counters update. Leaving sets a result carrying the comment, with type 2 for back and type 1
 * after a delete.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZCommentsAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题评论详情，有删除按钮
 *
 */
public class GZCommentsDetailsActivity extends XXTBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {
	/**
	 * Set to this activity in onCreate and used by the dialogs, toasts and callbacks.
	 */
	Context context;
	// 返回
	private ImageView backIcon;
	// 头像
	private CircleImageView commentAvatar;
	// 昵称
	private TextView commentNameView;
	// 内容
	private TextView commentContentView;
	// 评论时间
	private TextView commentTimeView;
	// 家长
	private TextView parentCountView;
	// 老师
	private TextView teacherCountView;
	// 删除
	private TextView deleteView;

	// 自定头部的（老师头部描述）
	private TextView teacherLabelView;
	// 自定头部的（家长头部描述）
	private TextView parentLabelView;

	// 发送
	private TextView sendView;
	// 评论内容输入框
	private EditText commentInput;
	// 下拉刷新
	PullToRefreshListView pullRefreshList;
	// 评论列表显示区
	private ListView commentListView;

	// 主题id
	private int topicId;
	// 评论Id
	int commentId;
	// 圈Id
	int circleId;
	// 话题圈Id
	private int topicCircleId;
	// 评论内容
	CampusNewsComment comment;
	// 评论适配器
	private GZCommentsAdapter commentAdapter;

	// 长按弹出的菜单
	String[] menuItems = { "复制" };

	// 每次加载条数
	int pageSize = 10;

	/**
	 * Read only by loadComments to choose the cursor; CommentRefreshListener and a successful
	 * reply change it.
	 */
	public int loadMode = -1;

	/**
	 * Read only by onGetResult to choose the merge. It stays -1 after the first load until a pull
	 * or a reply sets it, and while it is -1 each result builds a fresh adapter.
	 */
	int loadState = -1;
	// 分页偏移量
	private int pageOffset = 0;
	// 评论适配器的数据
	LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();

	/**
	 * Passed to each adapter created here; CommentHandler overrides no method, so any message sent
	 * to it falls to Handler's empty default handleMessage.
	 */
	private Handler handler = new CommentHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_comments_details_activity);
		// bindComment reads comment without a check, so the "comment" extra must be present; ids
		// that are missing stay 0.
		Bundle args = getIntent().getExtras();
		// 传入的评论
		if (args.containsKey("comment")) {
			comment = (CampusNewsComment) args.getSerializable("comment");
			commentId = comment.getId();
		}
		if (args.containsKey("topicId")) {
			topicId = args.getInt("topicId");
		}
		if (args.containsKey("circleId")) {
			circleId = args.getInt("circleId");
		}
		if (args.containsKey("topicCircleId")) {
			topicCircleId = args.getInt("topicCircleId");
		}
		context = this;
		// Views must exist before listeners are bound and the header is filled.
		initViews();
		bindListeners();
		bindComment();
		loadComments(1);

	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		TextView mTitle = (TextView) findViewById(R.id.gz_my_circle_middle_tv);
		mTitle.setText("评论详情");
		backIcon = (ImageView) this.findViewById(R.id.gz_my_circle_left_iv);

		sendView = (TextView) this.findViewById(R.id.tv_send);
		commentInput = (EditText) this.findViewById(R.id.et_comment);
		pullRefreshList = (PullToRefreshListView) this
				.findViewById(R.id.lv_comment);
		commentListView = pullRefreshList.getRefreshableView();
		// 这是评论详情页面，列表的Header
		View commentItemHeader = LayoutInflater.from(this).inflate(
				R.layout.special_topic_detail_comment_item_header, null);
		// 删除布局
		deleteView = (TextView) commentItemHeader.findViewById(R.id.tv_delete);

		commentAvatar = (CircleImageView) commentItemHeader
				.findViewById(R.id.topic_comment_picture);
		commentNameView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_name);
		commentTimeView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_time);
		commentContentView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_content);
		parentCountView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_parent_num);
		teacherCountView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_teacher_num);

		// 自定头部的（家长，老师，头部描述）
		parentLabelView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_parent_txt);
		teacherLabelView = (TextView) commentItemHeader
				.findViewById(R.id.topic_comment_teacher_txt);

		// Added before any setAdapter call, which older platform versions require for header
		// views.
		commentListView.addHeaderView(commentItemHeader);
	}

	/**
	 * 绑定评论到UI
	 * */
	final void bindComment() {
		// The delete action is shown only when both the user id and the user type match the
		// comment's author.
		if (role.getUserId() == comment.getUserId()  && role.getUserType() == comment.getUserType()) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		ImageLoader mloader = RequestManager.getImageLoader();
		// Without a non-empty, URL-shaped thumb the avatar keeps its default image.
		if (!StringUtil.isEmpty(comment.getUserThumb())
				&& ContextUtil.isUrl(comment.getUserThumb())) 
		{
			commentAvatar.setImageUrl(comment.getUserThumb(), mloader);
		}

		commentContentView.setText(comment.getContent());
		commentNameView.setText(comment.getUserName());
		String dt = comment.getDt();
		String showText = "";
		// dt is parsed as a long; when it is empty the time text is left unchanged.
		if (!StringUtil.isEmpty(dt)) {
			Date date = DateUtil.getDate(Long.parseLong(dt));
			showText = DateUtil.getClassCircleDate(date);
			commentTimeView.setText(showText);
		}

		// 显示头部的显示（家长 老师）
		if (circleId == 8) {
			// 全部

			parentLabelView.setText("全部");
			teacherLabelView.setText("专家");

			parentCountView.setText(String.valueOf(comment.getParentComments()
					+ comment.getTeacherComments()));

			teacherCountView.setText(String.valueOf(comment
					.getTeacherComments()));
		} else {
			parentLabelView.setText("家长");
			teacherLabelView.setText("老师");

			parentCountView
					.setText(String.valueOf(comment.getParentComments()));
			teacherCountView.setText(String.valueOf(comment
					.getTeacherComments()));
		}
	}

	/**
	 * 绑定所有监听
	 */
	private void bindListeners() {
		backIcon.setOnClickListener(this);
		sendView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		commentListView.setOnItemClickListener(this);

		commentContentView
				.setOnLongClickListener(new HeaderLongClickListener(this));

		// Both pull directions reach CommentRefreshListener.
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setOnRefreshListener(new CommentRefreshListener(this));
	}

	/**
	 * 加载评论数据 pageNum 页开始刷新
	 * 页数
	 */
	public void loadComments(int pageNum) {
		if (loadMode == -1) {
			DialogUtil.showProgressDialog(context, "正在查询回复，请稍候...");
			DialogUtil.setDialogCancelable(true);
			// 获取评论列表  
			TopicApi.getInstance().requestCommentReplies(context, 0L, pageNum, pageOffset,pageSize,
					circleId, topicId, commentId, this);
		} else if (loadMode == 0) {
			TopicApi.getInstance().requestCommentReplies(context, 0L,pageNum, pageOffset, pageSize,
					circleId, topicId, commentId, this);
		} else if (loadMode == 1) {
			// The cursor is the last reply's dt parsed as a long. An empty adapter, or a last item
			// with id -99999, falls back to 0L, the same request as mode 0.
			if (commentAdapter != null && commentAdapter.getLastItem() != null && commentAdapter.getLastItem().getId() != -99999) {
				TopicApi.getInstance().requestCommentReplies(
						context,
						Long.parseLong(commentAdapter.getLastItem().getDt()), pageNum, pageOffset,
						pageSize,
						circleId, topicId, commentId,this);
			}
			else {
				TopicApi.getInstance().requestCommentReplies(context, 0L,pageNum, pageOffset, pageSize,
						circleId, topicId, commentId, this);
			}		
		}
	}

	@Override
	public void onGetResult(String url, String key, JSONObject obj, int flag) {
		DialogUtil.closeProgressDialog();
		// Failure still reaches onRefreshComplete at the end, so the spinner stops.
		if (flag == 1 || obj == null) {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
		} else if (key.equals("10049")) {
			// The TypeToken subclass keeps the LinkedList<CampusNewsComment> element type for
			// Gson.
			Type t = new CommentListTypeToken(this).getType();
			Gson gson = new Gson();
			LinkedList<CampusNewsComment> commentList = null;
			try {
				if (obj.has("items")) {
					// When "items" is absent, commentList stays null and the merge below treats it
					// as an empty page.
					commentList = gson.fromJson(obj.get("items").toString(), t);
				}
				if (loadState == -1) {

					comments.clear();
					if (commentList != null && commentList.size() > 0) {
						comments.addAll(commentList);
					}

					commentAdapter = new GZCommentsAdapter(context, circleId);
					commentAdapter.appendItems(comments);
					commentAdapter.setHandler(handler);

					commentListView.setAdapter(commentAdapter);
				}
				if (loadState == 0) {
					comments.clear();
					if (commentList != null && commentList.size() > 0) {
						comments.addAll(commentList);
					}
					if (commentAdapter == null) {
						commentAdapter = new GZCommentsAdapter(context, circleId);
						commentAdapter.setHandler(handler);
						commentListView.setAdapter(commentAdapter);
					}
					commentAdapter.clearItems();
					commentAdapter.appendItems(comments);
				}
				// Only the new page is appended to the adapter, and comments holds just that page.
				if (loadState == 1) {
					comments.clear();
					if (commentList != null && commentList.size() > 0) {
						comments.addAll(commentList);
					}
					if (commentAdapter != null && commentList != null && commentList.size() > 0) {
						commentAdapter.appendItems((List<CampusNewsComment>) commentList);
					}
				}
				// Fallback so the list always has an adapter.
				if (commentAdapter == null) {
					commentAdapter = new GZCommentsAdapter(context, circleId);
					commentAdapter.appendItems(comments);
					commentAdapter.setHandler(handler);
					commentListView.setAdapter(commentAdapter);
				}
				commentAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (key.equals("10044")) {
			// State 1 means success; otherwise the server message, or "回复失败" if it is empty, is
			// shown.
			int state = 0;
			String msg = "";
			try {
				if (obj.has("state"))
					state = obj.getInt("state");
				if (obj.has("msg"))
					msg = obj.getString("msg");
				KeyboardUtility.closeKeyboard(GZCommentsDetailsActivity.this);
				if (state == 1) {
					Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
					// Both modes are reset to 0 so the reload replaces the list from page 1.
					// reloadComments then refetches the header comment, so two requests go out.
					loadMode = 0;
					loadState = 0;
					loadComments(1);
					commentInput.setText(null);
					reloadComments();

				} else {
					msg = StringUtil.isEmpty(msg) ? "回复失败" : msg;
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		pullRefreshList.onRefreshComplete();

	}

	@Override
	public void onClick(View v) {
		Role role = BaseApplication.getRole();
		// Guests are routed to login for every click here, including the back icon.
		if (role == null || role.getUserId() == 112) {
			RouteNavigator.navigate(this,
					RouteConstants.LOGIN);
		} else {
			int id = v.getId();
			if (id == R.id.tv_send) {

				KeyboardUtility.closeKeyboard(GZCommentsDetailsActivity.this);
				// The sensitive-word check runs before the empty check; the emptiness test uses
				// trimmed text, but the submitted text is untrimmed.
				if (!((BaseApplication) getApplication()).isContainSensitive(
						backIcon, commentInput.getText().toString().trim())) {

					if (StringUtil.isEmpty(commentInput.getText().toString()
							.trim())) {
						ToastUtil.showToast(context, "回复内容不能为空");
					} else {
						DialogUtil.showProgressDialog(this, "正在回复，请稍候...");
						DialogUtil.setDialogCancelable(true);

						// 提交评论
						TopicApi.getInstance().submitReply(context, topicId, 0, commentId,
								commentInput.getText().toString(), circleId, this);
					}
				}

			} else if (id == R.id.gz_my_circle_left_iv) {
				// The result must be set before finish for the caller to receive it.
				finishWithResult(2);
				finish();

			} else if (id == R.id.tv_delete) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("操作提示");
				builder.setMessage("是否删除此评论？");
				builder.setPositiveButton("确定", new ConfirmDeleteListener(this));
				builder.setNegativeButton("取消", new CancelDeleteListener(this));
				builder.show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Role role = BaseApplication.getRole();
		// Only guests react to row clicks; for signed-in users a row click does nothing.
		if (role == null || role.getUserId() == 112) {
			RouteNavigator.navigate(this,
					RouteConstants.LOGIN);
		}
	}

	/**
	 * 刷新评论
	 */
	final void reloadComments() {
		// Fetches the single comment again; ReplyCallback rebinds the header with the new data.
		TopicApi.getInstance().requestComment(context, circleId, topicId,
				commentId, new ReplyCallback(this));
	}

	/**
	 * An inner class, so it can reach context and finishWithResult. It finishes only when flag is
	 * 0, the body is non-null and the key is "10047"; any other key with flag 0 just closes the
	 * dialog.
	 */
	class DeleteCommentCallback implements ResultCallback {

		@Override
		public void onGetResult(String url, String key, JSONObject obj, int flag) {
			DialogUtil.closeProgressDialog();
			if (flag == 0 && obj != null) {
				if (key.equals("10047")) {
					ToastUtil.showToast(context, "删除成功");
					finishWithResult(1);
					finish();
				}
			} else {
				ToastUtil.showToast(context, "网络连接出错，请稍后重试...");
			}
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(2);
			finish();
			// The result is set and the activity finished before returning false, so the back key
			// never reaches the default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * column：1 删除，2 更新
	 * */
	private void finishWithResult(int column) {
		Intent intent = new Intent();
		Bundle b = new Bundle();

		// Carries the current comment, which ReplyCallback may have replaced with a refetched
		// copy.
		b.putSerializable("bean", comment);
		b.putInt("type", column);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
	}

	/** 评论行的消息（列表行目前不发消息） */
	static class CommentHandler extends Handler {
		CommentHandler(GZCommentsDetailsActivity activity) {
			// Bound to the main looper, so anything it handled would run on the UI thread.
			super(Looper.getMainLooper());
		}
	}

	/** 长按评论内容：菜单"复制" */
	static class HeaderLongClickListener implements View.OnLongClickListener {
		private final GZCommentsDetailsActivity activity;

		HeaderLongClickListener(GZCommentsDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onLongClick(View v) {
			// The text is read when the long click happens, so a later rebind does not change what
			// this menu copies.
			final String str = activity.comment.getContent();
			DialogUtil.showListViewDialog(activity, activity.menuItems, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(android.content.ClipData.newPlainText("pcClipData", str));
					}
				}
			});
			// Returning true consumes the long click.
			return true;
		}
	}

	/** 下拉重新加载第一页，上拉取更早的回复 */
	static class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final GZCommentsDetailsActivity activity;

		CommentRefreshListener(GZCommentsDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 0;
			activity.loadState = 0;
			activity.loadComments(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 1;
			activity.loadState = 1;
			activity.loadComments(1);
		}
	}

	static class CommentListTypeToken extends TypeToken<LinkedList<CampusNewsComment>> {
		CommentListTypeToken(GZCommentsDetailsActivity activity) {
		}
	}

	/** 确定删除：删除这条评论 */
	static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		private final GZCommentsDetailsActivity activity;

		ConfirmDeleteListener(GZCommentsDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DialogUtil.showProgressDialog(activity, "正在删除，请稍候...");
			// The delete uses the same three ids that loadComments sends.
			TopicApi.getInstance().deleteComment(activity, activity.circleId, activity.topicId,
					activity.commentId, activity.new DeleteCommentCallback());
		}
	}

	static class CancelDeleteListener implements DialogInterface.OnClickListener {
		private final GZCommentsDetailsActivity activity;

		CancelDeleteListener(GZCommentsDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 重新取到的评论：回复数随之更新 */
	static class ReplyCallback implements ResultCallback {
		private final GZCommentsDetailsActivity activity;

		ReplyCallback(GZCommentsDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGetResult(String url, String key, JSONObject obj, int flag) {
			// A null body or an empty "items" array leaves the header as it was, and no message is
			// shown.
			JSONArray items = obj == null ? null : obj.optJSONArray("items");
			if (flag == 0 && items != null && items.length() > 0) {
				// Only the first element is used; it replaces the comment, and bindComment redraws
				// the counters and the delete visibility.
				activity.comment = new Gson().fromJson(items.optString(0), CampusNewsComment.class);
				activity.bindComment();
			}
		}
	}

}
