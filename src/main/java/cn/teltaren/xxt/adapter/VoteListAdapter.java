/*
 * Shows vote list rows with title, status and date from the base list adapter's items. userType
 * decides whether the date line also names the creator.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.TimeUtils;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.vote.VoteBean;

/** 投票列表行：标题、状态、发起时间；家长看到发起的老师。 */
public class VoteListAdapter extends BaseListAdapter<VoteBean> {

	private final int userType;
	private final LayoutInflater inflater;

	public VoteListAdapter(int userType, Context context) {
		this.userType = userType;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vote_list_item, parent, false);
		}
		VoteBean bean = getItem(position);
		// Formats the vote's millisecond time to a day, such as 2016-05-20.
		String time = TimeUtils.formatMillis(bean.getDt(), "yyyy-MM-dd");
		((TextView) convertView.findViewById(R.id.vote_item_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.vote_item_status)).setText(bean.getStatus() == 0 ? "进行中" : "已结束");
		((TextView) convertView.findViewById(R.id.vote_item_date)).setText(userType == 1 ? time : bean.getCreatorName() + "  " + time);
		return convertView;
	}
}
