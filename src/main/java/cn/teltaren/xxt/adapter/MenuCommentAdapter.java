/*
 * Reuses MenuPraiseAdapter's rows for comments made on the user.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

/**
 * “评论我的”列表：每行显示评论人、友好时间和照片缩略图，与“赞我的”列表的行相同。
 */
public class MenuCommentAdapter extends MenuPraiseAdapter {

	public MenuCommentAdapter(Context context) {
		super(context);
	}
}
