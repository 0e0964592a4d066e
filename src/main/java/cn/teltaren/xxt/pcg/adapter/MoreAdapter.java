/*
 * Each menu shows the first COUNTS[type] labels of ITEMS, so every menu is a prefix of the same
 * list.
 */
package cn.teltaren.xxt.pcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/**
 * 聊天“更多”菜单：相册、拍照，班群另有班级主页，老师的班群另有投票；type 0 班群老师、1 班群家长、
 * 2 讨论组、3 家委群、4 单聊。
 */
public class MoreAdapter extends BaseAdapter {

	private static final String[] ITEMS = { "相册", "拍照", "班级主页", "投票" };
	/**
	 * Prefix length per type: type 0 shows all four labels, type 1 the first three, and types 2 to
	 * 4 the first two. No entry may exceed ITEMS.length.
	 */
	private static final int[] COUNTS = { 4, 3, 2, 2, 2 };

	private final Context context;
	private final int type;

	public MoreAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return COUNTS[type];
	}

	@Override
	public Object getItem(int position) {
		// Positions index ITEMS directly, which stays in range because getCount is at most four.
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pcg_grid_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvItem)).setText(ITEMS[position]);
		return convertView;
	}
}
