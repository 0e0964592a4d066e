/*
 * Shows hot topic comments with the platform's one-line row, where ArrayAdapter sets each item's
 * toString() as the text of its single TextView.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.teltaren.xxt.bean.HotTopicBean;

import java.util.List;

/**
 * 热门话题评论的行（文字为评论人、内容和日期）。
 */
public class HotTopicAdapter extends ArrayAdapter<HotTopicBean> {

	public HotTopicAdapter(Context context, int layout, List<HotTopicBean> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
