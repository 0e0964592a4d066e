/*
 * Lists questionnaire rewards with title, reward text and time. The constructor takes no data;
 * items reach the BaseListAdapter base later.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.TimeUtils;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.questionnaire.RewardRecordBean;

/** 奖励记录行：问卷标题、所得奖励、时间。 */
public class RewardRecordAdapter extends BaseListAdapter<RewardRecordBean> {

	private final LayoutInflater inflater;

	public RewardRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_reward_record_item, parent, false);
		}
		RewardRecordBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.reward_record_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.reward_record_reward)).setText(bean.getReward());
		((TextView) convertView.findViewById(R.id.reward_record_date)).setText(TimeUtils.formatMillis(bean.getDt(), "yyyy-MM-dd HH:mm"));
		return convertView;
	}
}
