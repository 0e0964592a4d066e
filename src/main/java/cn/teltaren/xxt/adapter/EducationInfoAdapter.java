/*
 * Fills rows of a layout chosen by the caller with an item's title and content. That layout must
 * contain the education_info_subject and education_info_msg TextViews.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.EducationInfoBean;

import java.util.List;

/** 首页教育资讯行：标题与内容。 */
public class EducationInfoAdapter extends BaseListAdapter<EducationInfoBean> {

	private final Context context;
	private final int layout;

	public EducationInfoAdapter(Context context, int layout, List<EducationInfoBean> list) {
		this.context = context;
		this.layout = layout;
		// The list reaches the base class through setItems.
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		EducationInfoBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.education_info_subject)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.education_info_msg)).setText(bean.getCotent());
		return convertView;
	}
}
