package cn.teltaren.xxt.pcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.UiUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CommitteeGroupUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 家委群成员网格：头像（无头像时显示名字）和姓名，最后一格（空成员）为“添加家委”按钮。
 */
public class ParentCommiteeTeacherGridViewAdapter extends BaseAdapter {

	private final Context context;
	private List<CommitteeGroupUser> items = new ArrayList<CommitteeGroupUser>();

	public ParentCommiteeTeacherGridViewAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<CommitteeGroupUser> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.classinfo_members_gridview_item, parent, false);
		}
		CommitteeGroupUser user = items.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.groupmember_name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.groupmember_avatar);
		if (user.getUserId() == 0 && position == items.size() - 1) {
			// the last cell is the "add committee member" button
			name.setText("添加");
			avatar.setVisibility(View.VISIBLE);
			avatar.setImageResource(R.drawable.group_add_icon);
			return convertView;
		}
		UiUtil.loadAvatar(context, user.getUserName(), user.getUserThumb(), name, avatar, true);
		name.setVisibility(View.VISIBLE);
		name.setText(user.getUserName());
		return convertView;
	}
}
