/*
 * Lists the roles a user can switch to. Each row shows avatar, name, a coloured role tag, school
 * and class, plus a check mark on the role whose user id matches the current application role. The
 * current user id is read once in the constructor. setList swaps the backing list without
 * notifying, so callers must call notifyDataSetChanged afterwards.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.UiUtil;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class GDChangeRoleAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	private List<Role> list; 
	
	/**
	 * Stays 0 when BaseApplication.getRole() returns null. In that case only a role with user id 0
	 * gets the check mark.
	 */
	private int userId;

	public GDChangeRoleAdapter(Context mContext, List<Role> list) {
		this.mContext = mContext;
		
		// Read once here, so a later role change does not move the check mark until a new adapter
		// is built.
		Role role = BaseApplication.getRole();
		if(role!=null){
			userId = role.getUserId();
		}
		
		this.inflater = LayoutInflater.from(mContext);
		// A null list is replaced with an empty one, so getCount starts at 0 rather than failing.
		if(list == null){
			this.list = new ArrayList<Role>();
		}else{
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		// These null checks still matter because setList can store null, which makes the adapter
		// report no rows.
		if(list != null){
			return list.size();
		}
		return 0;
	}

	@Override
	public Role getItem(int position) {
		if(list != null){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gd_setting_change_role_item, null);
			holder = new ViewHolder();

			holder.faceImg = (CircleImageView) convertView.findViewById(R.id.iv_role);
			holder.parentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
			holder.userTypeTv = (TextView) convertView.findViewById(R.id.tv_user_type);
			holder.className = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.schoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
			holder.select_role = (ImageView) convertView.findViewById(R.id.select_role);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Role role = getItem(position);
		
		// A null role returns the view as is. A recycled row would then keep the previous role's
		// contents.
		if(role == null){
			return convertView;
		}
		
		UiUtil.loadCircleAvatar(mContext,role.getUsername(),role.getAvatarThumb(),holder.tv_name,holder.faceImg,true);
		// The defaults give the parent label, the plain tag background and colour #4D44F2. For
		// example, userType 1 with subRoleType 5 picks role_tag_bg_bzr, #FDB22A and the
		// head-teacher label. userType 1 with any other subRoleType keeps the default colours and
		// shows the teacher label. Unknown userType values keep all defaults.
		String userType = "家长";
		String textColor = "#4D44F2";
		int userTypeBg = R.drawable.role_tag_bg;
		if (role.getUserType() == 1) {
			if(role.getSubRoleType() == 4){
				userTypeBg = R.drawable.role_tag_bg_gly;
				textColor = "#5ED4FD";
				userType = "管理员";
			}else if(role.getSubRoleType() == 5){
				userTypeBg = R.drawable.role_tag_bg_bzr;
				textColor = "#FDB22A";
				userType = "班主任";
			}else{
				userType = "教师";
			} 
		} else if (role.getUserType() == 2) {
			userType = "家长";
		} else if (role.getUserType() == 3) {
			userType = "学生";
		} 
		// The tag colour is applied to the name text, not to the tag, whose look comes from the
		// background drawable.
		holder.parentName.setTextColor(Color.parseColor(textColor));
		
		holder.parentName.setText(role.getUsername()); 
		holder.userTypeTv.setText(userType);
		holder.userTypeTv.setBackgroundResource(userTypeBg);
		
		holder.schoolName.setText(role.getSchoolName());
		holder.className.setText(role.getClassName());
		
		// Both branches set visibility, so recycled rows never carry a stale check mark.
		if(userId == role.getUserId()){
			holder.select_role.setVisibility(View.VISIBLE);	
		} else {
			holder.select_role.setVisibility(View.GONE);	
		}
		 
		return convertView;
	}

	static class ViewHolder {
		CircleImageView faceImg;
		TextView parentName;
		TextView userTypeTv;
		TextView className;
		TextView tv_name;
		TextView schoolName;
		ImageView select_role; 
	}

	public void setList(List<Role> list) { 
		// Clearing the field first has no effect, since it is overwritten on the next line.
		// Passing null leaves the adapter empty.
		this.list = null;
		this.list = list;
	}
	
	
}
