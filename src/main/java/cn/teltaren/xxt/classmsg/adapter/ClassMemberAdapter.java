/*
 * Feeds a grid of class members. getCount treats a null list as empty and reports 0. getView
 * inflates a cell only when no recycled view is given, then fills it from the member at that
 * position. UiUtil.loadAvatar receives both the name view and the avatar view. The name is then
 * forced visible and set to the member's name, so it shows whatever loadAvatar did with that view.
 */
package cn.teltaren.xxt.classmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.UiUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.classmsg.ClassMemberBean;

import java.util.List;

/**
 * 班级成员列表（已加入或未加入）：头像（无头像时显示名字）和姓名。
 */
public class ClassMemberAdapter extends BaseAdapter {

	private final Context context;
	private final long classId;
	private final List<ClassMemberBean> members;
	/** 页面上显示人数的文字，由页面自己设置 */
	private final TextView countView;

	public ClassMemberAdapter(Context context, long classId, List<ClassMemberBean> members, TextView countView) {
		this.context = context;
		this.classId = classId;
		this.members = members;
		this.countView = countView;
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so the ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates against the parent with attachToRoot false, so the cell gets the parent's
			// layout params while the grid attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.classinfo_members_gridview_item, parent, false);
		}
		ClassMemberBean member = members.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.groupmember_name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.groupmember_avatar);
		// Runs before the name is set, so a recycled cell's name view is overwritten afterwards
		// either way.
		UiUtil.loadAvatar(context, member.getUserName(), member.getUserThumb(), name, avatar, true);
		name.setVisibility(View.VISIBLE);
		name.setText(member.getUserName());
		return convertView;
	}
}
