/*
 * Feeds a grid of class members, where each cell shows a member's name and round avatar.
 * setMembers swaps in the list and triggers a redraw, and getView fills recycled cells through a
 * ViewHolder stored in each view's tag. An avatar is fetched with the shared Volley image loader
 * only when its thumbnail URL is non-empty and passes isValidUrl; otherwise a default face
 * drawable is shown.
 */
package cn.teltaren.xxt.classmsg.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.bean.classmsg.ClassMemberBean;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ClassMembersGridViewAdapter extends BaseAdapter {
	/**
	 * Shared Volley loader from RequestManager, handed to CircleImageView.setImageUrl in getView
	 * to fetch avatars.
	 */
	com.android.volley.toolbox.ImageLoader volleyImageLoader = RequestManager
			.getImageLoader();
	protected com.nostra13.universalimageloader.core.ImageLoader universalImageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	private Context context;
	private LayoutInflater inflater;
	private List<ClassMemberBean> members;

	/**
	 * Keeps the caller's list by reference rather than copying it. A null list becomes an empty
	 * one, so getCount then returns 0, and notifyDataSetChanged makes the grid redraw.
	 */
	public void setMembers(List<ClassMemberBean> members) {
		if (members != null) {
			this.members = members;
		} else {
			this.members = new ArrayList<ClassMemberBean>();
		}
		notifyDataSetChanged();
	}

	public ClassMembersGridViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// Before the first setMembers call the list is null, so the grid shows no cells.
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh inflate looks up the child views; a recycled view reuses the holder saved
		// in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.classinfo_members_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CircleImageView) convertView
					.findViewById(R.id.groupmember_avatar);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.groupmember_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassMemberBean classMemberBean = members.get(position);
		// A null bean leaves the recycled cell with whatever name and image it showed before.
		if (classMemberBean != null) {
			viewHolder.name.setText(classMemberBean.getUserName());
			// Setting the default drawable in the else branch also replaces an avatar left over
			// from a recycled cell.
			if (!StringUtil.isEmpty(classMemberBean.getUserThumb())
					&& ToastUtil2.isValidUrl(classMemberBean.getUserThumb())) {
				viewHolder.avatar.setImageUrl(classMemberBean.getUserThumb(),
						volleyImageLoader);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.person_face_img);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		TextView name;
		CircleImageView avatar;
	}

}
