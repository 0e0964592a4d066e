/*
 * Renders comment rows from a layout inflated once per recycled view and looks up the name and
 * content views on each bind. setData and setCommentList both replace the list through the base
 * class setItems. The first list is assigned to items directly in the constructor.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNewsComment;

import java.util.List;

/**
 * 动态详情的评论行：评论人和内容；id 为 -1 的占位评论显示"暂无评论"。
 */
public class CommentListAdapter extends BaseListAdapter<CampusNewsComment> {

	protected final Context context;
	/** 动态发表人 */
	protected final int ownerId;
	protected final Handler handler;

	public CommentListAdapter(Context context, int ownerId, List<CampusNewsComment> comments, Handler handler) {
		this.context = context;
		this.ownerId = ownerId;
		this.items = comments;
		this.handler = handler;
	}

	public void setData(List<CampusNewsComment> comments) {
		setItems(comments);
	}

	public void setCommentList(List<CampusNewsComment> comments) {
		setItems(comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
		}
		CampusNewsComment comment = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		// A comment with id -1 stands in for an empty list. Its name is cleared explicitly because
		// a recycled row may still show an earlier commenter.
		if (comment.getId() == -1) {
			name.setText("");
			content.setText("暂无评论");
		} else {
			name.setText(comment.getUserName());
			content.setText(comment.getContent());
		}
		return convertView;
	}
}
