/*
 * Shows the home tool grid from two parallel lists of resource ids, icons and name strings,
 * matched by index.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import java.util.List;

/**
 * 首页小工具表格：第 i 格为第 i 个图标与名称（图片、字符串资源 id）；getItem 返回名称的资源 id。
 */
public class ToolsAdapter extends BaseAdapter {

	private final Activity activity;
	private List<Integer> images;
	private List<Integer> strings;

	public ToolsAdapter(Activity activity, List<Integer> images, List<Integer> strings) {
		this.activity = activity;
		// Goes through setData so construction and later replacement share one path; setData does
		// not notify, so callers refresh afterwards.
		setData(images, strings);
	}

	public void setData(List<Integer> images, List<Integer> strings) {
		this.images = images;
		this.strings = strings;
	}

	@Override
	public int getCount() {
		// Uses the shorter list, so with 8 icons and 6 names only 6 cells appear and no index goes
		// past either list.
		return Math.min(images.size(), strings.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id as an Integer, which click handlers can use to tell tools
		// apart.
		return strings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.hudong_msg_adapter1, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.hudong_icon1)).setImageResource(images.get(position));
		((TextView) convertView.findViewById(R.id.hudongName)).setText(strings.get(position));
		return convertView;
	}
}
