/*
 * Shows each learning-trail record as a single text row that joins the app name and its formatted
 * use time, reusing the row layout of the found app list.
 */
package cn.teltaren.xxt.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.text.time.DateFormatUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpScoreBean;

import java.util.List;

/**
 * 学习轨迹列表：应用名称与使用时间。
 */
public class GuiJiListAdapter extends ArrayAdapter<FoundCpScoreBean> {

	public GuiJiListAdapter(Context context, List<FoundCpScoreBean> items) {
		super(context, R.layout.guangdong_found_cplist_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled one; a recycled row keeps
		// its old text until it is overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.guangdong_found_cplist_item, parent, false);
		}
		// The name and the time are joined with two spaces, so a record named "Math" shows as
		// "Math" followed by two spaces and the output of DateFormatUtil.formatTime.
		FoundCpScoreBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.found_cp_item_name))
				.setText(item.getName() + "  " + DateFormatUtil.formatTime(item.getDatetime()));
		return convertView;
	}
}
