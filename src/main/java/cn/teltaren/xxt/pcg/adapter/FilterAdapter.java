/*
 * Grid adapter that shows one row of the fixed ITEMS table, chosen by type, and marks the selected
 * cell.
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
 * 聊天筛选菜单；type 0 班群家长、1、2 家委群家长、4 班群老师，各位置对应的筛选见聊天窗口的 onItemClick。
 */
public class FilterAdapter extends BaseAdapter {

	/**
	 * Indexed by type. Row 3 is empty, so type 3 gives zero cells. type must be 0..4, or getCount
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[][] ITEMS = {
			{ "全部", "只看老师", "图片", "通知", "作业", "活动" },
			{ "全部", "图片", "通知", "作业", "活动" },
			{ "全部", "只看老师" },
			{},
			{ "全部", "图片", "通知", "作业", "活动", "只看老师" } };

	private final Context context;
	private final int type;
	private int selectedPosition = 0;

	public FilterAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setSelectedPosition(int position) {
		// Only stores the index. The caller must call notifyDataSetChanged to move the highlight.
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return ITEMS[type].length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[type][position];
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
		TextView text = (TextView) convertView.findViewById(R.id.tvItem);
		text.setText(ITEMS[type][position]);
		// Selection is shown through the TextView's selected state. Position 0, the first label,
		// is selected until setSelectedPosition changes it.
		text.setSelected(position == selectedPosition);
		return convertView;
	}
}
