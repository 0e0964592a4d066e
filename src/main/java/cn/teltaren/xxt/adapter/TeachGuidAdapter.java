/*
 * Reuses the education info row for guidance items and then adds the date into teach_guid_date on
 * the same view.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.EducationInfoBean;
import cn.teltaren.xxt.bean.TeachGuidBean;

import java.util.ArrayList;
import java.util.List;

/** 首页家校指导行：教育资讯行（标题与内容）加日期。 */
public class TeachGuidAdapter extends EducationInfoAdapter {

	public TeachGuidAdapter(Context context, int layout, List<TeachGuidBean> list) {
		// The items are copied into a new list, so later changes to the caller's list do not reach
		// this adapter.
		super(context, layout, new ArrayList<EducationInfoBean>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.teach_guid_date)).setText(((TeachGuidBean) getItem(position)).getDate());
		return view;
	}
}
