/*
 * Binds interest circles into a layout chosen by the caller, using the caller's list as data.
 * Every such layout must contain the name view; the description view is optional.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SquareBean;

import java.util.List;

/**
 * 兴趣圈子的行（布局由调用方给出）：圈子名、简介、人数。
 */
public class CircleListAdapter extends BaseListAdapter<SquareBean> {

	protected final Context context;
	protected final int layout;

	public CircleListAdapter(Context context, int layout, List<SquareBean> circles) {
		this.context = context;
		this.layout = layout;
		this.items = circles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		SquareBean circle = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_circle_name)).setText(circle.getName());
		TextView desc = (TextView) convertView.findViewById(R.id.tv_circle_desc);
		// Layouts without this view show only the name. With it, the text is the description, two
		// spaces, then the member count, as in "Reading  42人".
		if (desc != null) {
			desc.setText(circle.getDesc() + "  " + circle.getUsers() + "人");
		}
		return convertView;
	}
}
