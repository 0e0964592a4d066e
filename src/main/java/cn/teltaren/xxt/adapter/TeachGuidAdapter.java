package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.TeachGuidBean;

import java.util.List;

/** 首页家校指导行：标题、内容与日期。 */
public class TeachGuidAdapter extends BaseListAdapter<TeachGuidBean> {

	private final Context context;
	private final int layout;

	public TeachGuidAdapter(Context context, int layout, List<TeachGuidBean> list) {
		this.context = context;
		this.layout = layout;
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TeachGuidBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.teach_guid_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.teach_guid_content)).setText(bean.getCotent());
		((TextView) convertView.findViewById(R.id.teach_guid_date)).setText(bean.getDate());
		return convertView;
	}
}
