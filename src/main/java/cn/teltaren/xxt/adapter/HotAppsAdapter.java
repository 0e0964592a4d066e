/*
 * Lists popular apps with their name, a line with download count and size, and a short
 * introduction. ArrayAdapter owns the list and item lookup; this class only replaces row building.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.HotAppInfoBean;

import java.util.List;

/**
 * 热门应用列表：名称，下载次数与大小（MB），简介。
 */
public class HotAppsAdapter extends ArrayAdapter<HotAppInfoBean> {
	/**
	 * Kept here because getView inflates the row itself; the layout must contain hot_app_name,
	 * hot_app_info and hot_app_introduce.
	 */
	private final int layoutId;

	public HotAppsAdapter(Context context, int layoutId, List<HotAppInfoBean> apps) {
		super(context, layoutId, apps);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		// The info line joins count and size, e.g. count 1200 and size 3.5 give "1200次下载  3.5M".
		HotAppInfoBean app = getItem(position);
		((TextView) convertView.findViewById(R.id.hot_app_name)).setText(app.getAppName());
		((TextView) convertView.findViewById(R.id.hot_app_info)).setText(app.getCount() + "次下载  " + app.getSize() + "M");
		((TextView) convertView.findViewById(R.id.hot_app_introduce)).setText(app.getIntroduce());
		return convertView;
	}
}
