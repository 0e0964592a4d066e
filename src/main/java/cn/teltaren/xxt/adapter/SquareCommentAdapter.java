/*
 * Builds comment rows for an interest-circle topic by passing everything except circleId on to the
 * comment list adapter, which does the layout and binding.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;

import cn.teltaren.xxt.bean.CampusNewsComment;

import java.util.List;

/**
 * 兴趣圈子话题的评论行，与 {@link CommentListAdapter} 相同；circleId 为话题所在圈子。
 */
public class SquareCommentAdapter extends CommentListAdapter {

	protected final int circleId;

	public SquareCommentAdapter(Context context, int ownerId, List<CampusNewsComment> comments, Handler handler,
			int circleId) {
		super(context, ownerId, comments, handler);
		// circleId is fixed at construction and exposed to subclasses through the protected final
		// field.
		this.circleId = circleId;
	}
}
