/*
 * Lists questionnaires with title and publish date. The constructor takes no data; items are
 * supplied later through the BaseListAdapter base methods.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.TimeUtils;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.questionnaire.QuestionnaireBean;

/** 问卷列表行：标题与发布时间。 */
public class QuestionnaireListAdapter extends BaseListAdapter<QuestionnaireBean> {

	private final LayoutInflater inflater;

	public QuestionnaireListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_item, parent, false);
		}
		QuestionnaireBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.questionnaire_item_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.questionnaire_item_date)).setText(TimeUtils.formatMillis(bean.getDt(), "yyyy-MM-dd"));
		return convertView;
	}
}
