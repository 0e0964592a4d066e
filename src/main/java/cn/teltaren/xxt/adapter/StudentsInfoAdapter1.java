/*
 * Member grid variant without an add tile. setStudentList appends only a "delete" placeholder, and
 * only for user type 1. The count is still capped at twelve, and getView shows avatars plus, for
 * type 1, the delete tile. The add listener is still attached, but getView never sets the add view
 * visible. The delete tile opens the deleteGroupMembersActivity screen through ActivityNavigator
 * with the class id and the list.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.UiUtil;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.view.CircleImageView;

import java.util.ArrayList;

import cn.teltaren.xxt.R;

public class StudentsInfoAdapter1 extends BaseAdapter {
	private LayoutInflater inflater;// 视图容器
	private Role role;
	/**
	 * Empty until setStudentList replaces it, so nothing is shown before then.
	 */
	private ArrayList<GroupUser> groupUserList = new ArrayList<GroupUser>();
	private String className;
	private long classId;
	private Context mContext;
	
	public StudentsInfoAdapter1(Context context, Role role) {
		inflater = LayoutInflater.from(context);
		this.role = role;
		this.mContext = context;
	}

	/**
	 * Caps the grid at twelve cells no matter how long the list is.
	 */
	public int getCount() {
		if(groupUserList.size()>=12){
			return 12;
		}else{
			return groupUserList.size();
		}
	}

	public Object getItem(int position) {
		return groupUserList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.studentsinfo_item_layout1,null);
			holder = new ViewHolder();
			holder.groupmember_avatar = (CircleImageView) convertView.findViewById(R.id.groupmember_avatar);
			holder.groupmember_add = (CircleImageView) convertView.findViewById(R.id.groupmember_add);
			holder.groupmember_delete = (CircleImageView) convertView
					.findViewById(R.id.groupmember_delete);
			holder.groupmember_name = (TextView) convertView
					.findViewById(R.id.groupmember_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppLogger.debug("position=>",position+"");
		String photo = groupUserList.get(position).getAvatarThumb();
		String name = groupUserList.get(position).getName();
		// Below twelve entries, type 1 turns the trailing "delete" placeholder into the delete
		// tile; type 2 shows every entry as an avatar.
		if(groupUserList.size()<12){
			if(role.getUserType()==1){
				if(groupUserList.get(position).getFlag().equals("delete")){
					holder.groupmember_delete.setVisibility(View.VISIBLE);
					holder.groupmember_avatar.setVisibility(View.GONE);
					holder.groupmember_name.setVisibility(View.GONE);
					holder.groupmember_add.setVisibility(View.GONE);
				}else{
					holder.groupmember_avatar.setVisibility(View.VISIBLE);
					holder.groupmember_name.setVisibility(View.GONE);
					holder.groupmember_delete.setVisibility(View.GONE);
					holder.groupmember_add.setVisibility(View.GONE);
					UiUtil.showAvatar(mContext, name, photo, holder.groupmember_name, holder.groupmember_avatar,true);
				}
			}else if(role.getUserType()==2){
				holder.groupmember_avatar.setVisibility(View.VISIBLE);
				holder.groupmember_name.setVisibility(View.GONE);
				holder.groupmember_delete.setVisibility(View.GONE);
				holder.groupmember_add.setVisibility(View.GONE);
				UiUtil.showAvatar(mContext, name, photo, holder.groupmember_name, holder.groupmember_avatar,true);
			}
		}else{
			// At twelve or more entries, type 1 shows avatars at 0 to 10 and the delete tile at
			// 11, so 14 members plus the placeholder put members 0 to 10 on screen. Other types
			// show twelve avatars and no tile.
			if(role.getUserType()==1){
				if(position<=10){
					holder.groupmember_avatar.setVisibility(View.VISIBLE);
					holder.groupmember_name.setVisibility(View.GONE);
					holder.groupmember_add.setVisibility(View.GONE);
					holder.groupmember_delete.setVisibility(View.GONE);
					UiUtil.showAvatar(mContext, name, photo, holder.groupmember_name, holder.groupmember_avatar,true);
				}else if(position==11){
					holder.groupmember_delete.setVisibility(View.VISIBLE);
					holder.groupmember_add.setVisibility(View.GONE);
					holder.groupmember_name.setVisibility(View.GONE);
					holder.groupmember_avatar.setVisibility(View.GONE);
				}
			}else{
				holder.groupmember_avatar.setVisibility(View.VISIBLE);
				holder.groupmember_name.setVisibility(View.GONE);
				holder.groupmember_delete.setVisibility(View.GONE);
				holder.groupmember_add.setVisibility(View.GONE);
				UiUtil.showAvatar(mContext, name, photo, holder.groupmember_name, holder.groupmember_avatar,true);
			}
		}

		// 添加班级成员
		holder.groupmember_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty class name shows a toast instead of navigating.
				if(TextUtils.isEmpty(className)){
					ToastUtil.showToast(mContext, "您当前还未加入班级,请联系管理员设置！");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("className", className);
					bundle.putInt("classId", (int) classId);
					ActivityNavigator.startActivityWithExtras((Activity) mContext,
							ActivityNames.classCircleManagerActivity
							, bundle);
				}
			}

		});

		// 进入删除班级成员页面
		holder.groupmember_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle bundle = new Bundle();
				bundle.putInt("classId", (int) classId);
				// For type 1 the list includes the appended "delete" placeholder.
				bundle.putParcelableArrayList("KEY_GROUPUSERS", groupUserList);
				ActivityNavigator.startActivityWithExtras((Activity) mContext,
						ActivityNames.deleteGroupMembersActivity
						, bundle);
			}
		});

		return convertView;
	}

	/**
	 * Mutates the caller's list: type 1 with 5 members ends with 6 entries, the last being the
	 * delete placeholder; other types are left unchanged.
	 */
	public void setStudentList(String className,long classId,ArrayList<GroupUser> list) {
		this.groupUserList = list;
		this.className = className;
		this.classId = classId;
		GroupUser groupuser1 = new GroupUser();
		groupuser1.setFlag("delete");
		if(role.getUserType()==1){
			this.groupUserList.add(groupuser1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's views in the view tag for reuse when rows are recycled.
	 */
	public final class ViewHolder {
		CircleImageView groupmember_avatar;
		CircleImageView groupmember_add;
		CircleImageView groupmember_delete;
		TextView groupmember_name;
	}

}
