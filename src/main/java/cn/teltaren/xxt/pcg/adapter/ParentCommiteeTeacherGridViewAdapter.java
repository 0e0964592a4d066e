/*
 * Extends the member grid so that the final cell, when its user id is 0, shows an add icon and
 * label instead of a member.
 */
package cn.teltaren.xxt.pcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CommitteeGroupUser;

/**
 * 家委群成员网格（同 {@link ParentCommiteeParentGridViewAdapter}），最后一格（空成员）为“添加家委”按钮。
 */
public class ParentCommiteeTeacherGridViewAdapter extends ParentCommiteeParentGridViewAdapter {

	public ParentCommiteeTeacherGridViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The superclass binds the cell first, and this override only restyles the result. The add
		// look needs both id 0 and the last position, so a zero-id user anywhere else looks like a
		// normal member.
		CommitteeGroupUser user = (CommitteeGroupUser) getItem(position);
		if (user.getUserId() == 0 && position == getCount() - 1) {
			// the last cell is the "add committee member" button
			((TextView) convertView.findViewById(R.id.groupmember_name)).setText("添加");
			ImageView avatar = (ImageView) convertView.findViewById(R.id.groupmember_avatar);
			avatar.setVisibility(View.VISIBLE);
			avatar.setImageResource(R.drawable.group_add_icon);
		}
		return convertView;
	}
}
