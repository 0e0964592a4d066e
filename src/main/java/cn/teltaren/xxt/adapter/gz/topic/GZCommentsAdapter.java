/*
 * Binds comment rows that show only the commenter's name and the comment text, with the items kept
 * in BaseListAdapter. The mode, the handler and the four display flags are held for the pages that
 * host the adapter; getView itself binds only name and content, so rows look the same whichever
 * flags are set.
 */
package cn.teltaren.xxt.adapter.gz.topic;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.CampusNewsComment;

import java.util.List;

/**
 * 贵州版话题、达人话题的评论行：评论人和内容。mode 为话题来源（4 兴趣圈子、8 达人话题）。
 */
public class GZCommentsAdapter extends BaseListAdapter<CampusNewsComment> {

	protected final Context context;
	/**
	 * Fixed at construction; for example 4 for an interest-circle topic and 8 for an expert topic.
	 */
	protected final int mode;
	protected Handler handler;
	/** 达人话题的评论 */
	protected boolean expertMode;
	/** 在话题详情里 */
	protected boolean detailMode;
	/** 专题的评论页 */
	protected boolean topicMode;
	/** 话题的评论页 */
	protected boolean commentListMode;

	public GZCommentsAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setExpertMode(boolean expertMode) {
		this.expertMode = expertMode;
	}

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}

	public void setTopicMode(boolean topicMode) {
		this.topicMode = topicMode;
	}

	public void setCommentListMode(boolean commentListMode) {
		this.commentListMode = commentListMode;
	}

	/**
	 * Returns the base's list itself, not a copy, so a caller that changes it changes what the
	 * adapter shows once it is notified.
	 */
	public List<CampusNewsComment> getCommentList() {
		return items;
	}

	/** 最后一条评论，没有时返回 null */
	public CampusNewsComment getLastComment() {
		// Paging code can read the last comment to ask for the next page after it.
		return getLastItem();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false gives the row the list's layout params without
			// attaching it twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
		}
		CampusNewsComment comment = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(comment.getUserName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.getContent());
		return convertView;
	}
}
