/*
 * Adapter that runs in one of two modes, set by whichever setter was called last: type 21 lists
 * group members from a GroupUserList, and type 20 lists contacts. Each setter appends a
 * placeholder entry and calls notifyDataSetChanged. For members this is an "xxtAdd" entry, added
 * only when isMeCreated is 1; for contacts it is a "myType" entry, always added. getView matches
 * these names and draws a fixed icon. Other rows show the avatar thumbnail through the image
 * loader, or a name-based avatar from UiUtil when the thumbnail is empty or not an image URL.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.UiUtil;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.GroupUserList;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class GroupInfoAdapter extends BaseAdapter{
	//当前类
	private Context mContext;
	//图形转换类
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//图片的属性
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams relativeParams;
	private List<GroupUser> userList;
	private List<ContactsInformation> listContacts;
	/**
	 * Value 1 adds the add placeholder and lets getView draw the add and delete icons.
	 */
	private int isMeCreated;
	/**
	 * 20 for contacts, 21 for members, 0 until a setter runs; with 0, getCount is 0.
	 */
	private int type;

	/**
	 * Must be called before setGroupUserList, because that method reads the flag when deciding
	 * whether to append the add entry.
	 */
	public void setIsMeCreated(int isMeCreated) {
		this.isMeCreated = isMeCreated;
	}
	
	public GroupInfoAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.options = ImageUtil.getDisplayImageOptions();
		this.userList = new ArrayList<GroupUser>();
		this.listContacts = new ArrayList<ContactsInformation>();
	}
	public void setGroupUserList(GroupUserList grouplist) {
		type = 21;//type=21，为群聊成员
		if (grouplist != null) {
			this.userList = grouplist.getUsers();
		}else{
			this.userList = new ArrayList<GroupUser>();
		}
		// Example: three members with isMeCreated 1 give four rows, and position 3 shows the add
		// icon.
		if(isMeCreated == 1){
			GroupUser gu = new GroupUser();
			gu.setId(0L);
			gu.setType(1);
			gu.setName("xxtAdd");
			userList.add(userList.size(),gu);
		}
		notifyDataSetChanged();
	}
	/**
	 * Switches to contact mode; passing the same list object again appends a second "myType"
	 * entry.
	 */
	public void setListContacts(List<ContactsInformation> contacts){
		type = 20;
		if (contacts != null) {
			this.listContacts = contacts;
		}
		else{
			this.listContacts = new ArrayList<ContactsInformation>();
		}
		ContactsInformation contact = new ContactsInformation();
		contact.setId(0l);
		contact.setType(1);
		contact.setName("myType");
		// The entry is appended at the end of listContacts.
		listContacts.add(listContacts.size(),contact);
		notifyDataSetChanged();
	}
	/**
	 * Has an empty body, so the flag is neither stored nor used.
	 */
	public void setIsMaster(boolean isMaster) {
	}
	@Override
	public int getCount() {
		// Chooses which list to count by mode, so the list from the other mode is ignored.
		if (type == 20) {
			return  listContacts.size();
		} else if (type == 21) {
			return userList.size();
		}else{
			return 0;
		}
	}
	@Override
	public Object getItem(int position) {
		// Returns null before any setter has run; otherwise the position must be valid for the
		// active list.
		if (type == 20) {
			return  listContacts.get(position);
		} else if (type == 21) {
			return userList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// group_layout, add_group and groupinfo_delete are looked up here but getView never
			// changes them.
			convertView=inflater.inflate(R.layout.groupinfo_item, null);
			holder = new ViewHolder();
			holder.group_layout = (LinearLayout) convertView.findViewById(R.id.group_layout);
			holder.groupinfo_delete = (ImageView) convertView.findViewById(R.id.groupinfo_delete);
			holder.groupmember_avatar = (CircleImageView) convertView.findViewById(R.id.groupmember_avatar);
			holder.add_group = (ImageView) convertView.findViewById(R.id.add_group);
			holder.groupmember_name = (TextView) convertView.findViewById(R.id.groupmember_name);
			holder.groupmember_icon = (TextView) convertView.findViewById(R.id.groupmember_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 21) {
			// An empty or null name shows a fixed fallback text.
			holder.groupmember_name.setText(TextUtils.isEmpty(userList.get(position).getName()) ? "暂无姓名" : userList.get(position).getName());

			// Starts loading the thumbnail for every member, placeholders included, before the
			// branches below replace the image.
			imageLoader.displayImage(userList.get(position).getAvatarThumb(), holder.groupmember_avatar,options);

			// The match is on the literal name, so any member named "xxtAdd" also gets the add
			// icon while isMeCreated is 1.
			if(userList.get(position).getName()!=null&&userList.get(position).getName().equals("xxtAdd")&&isMeCreated == 1
					){

				holder.groupmember_name.setText("");
				holder.groupmember_avatar.setVisibility(View.VISIBLE);
				holder.groupmember_icon.setVisibility(View.GONE);
				holder.groupmember_avatar.setImageResource(R.drawable.group_add_icon);

			}else if(userList.get(position).getName()!=null&&userList.get(position).getName().equals("xxtDelte")&&isMeCreated == 1){

				holder.groupmember_name.setText("");
				holder.groupmember_avatar.setVisibility(View.VISIBLE);
				holder.groupmember_icon.setVisibility(View.GONE);
				holder.groupmember_avatar.setImageResource(R.drawable.group_delete_icon);

			} else {
				String avaterUrl = userList.get(position).getAvatarThumb();
				// An empty thumbnail, or one that is not an image URL, falls back to UiUtil's name
				// avatar.
				if(StringUtil.isEmpty(avaterUrl) || !UiUtil.isImageUrl(avaterUrl)){
					UiUtil.showNameAvatar(userList.get(position).getName(), holder.groupmember_icon, holder.groupmember_avatar, true);
				}else {
					holder.groupmember_avatar.setVisibility(View.VISIBLE);
					holder.groupmember_icon.setVisibility(View.GONE);

					imageLoader.displayImage(userList.get(position).getAvatarThumb(), holder.groupmember_avatar,options);
				}
			}

		} else {
			// Every type other than 21 takes this contacts branch.
			holder.groupmember_name.setText(TextUtils.isEmpty(listContacts.get(position).getName()) ? "暂无姓名" : listContacts.get(position).getName());
			if(listContacts.get(position).getName()!=null&&listContacts.get(position).getName().equals("myType")){

				holder.groupmember_avatar.setVisibility(View.VISIBLE);
				holder.groupmember_icon.setVisibility(View.GONE);
				holder.groupmember_name.setText("");
				// Sets the view's background instead of its image source.
				holder.groupmember_avatar.setBackgroundResource(R.drawable.person_face_ico);
				
			}else{
				String avaterUrl = listContacts.get(position).getAvatarThumb();
				if(StringUtil.isEmpty(avaterUrl) || !UiUtil.isImageUrl(avaterUrl)){
					// As in the member branch, the name icon here is written into
					// groupmember_icon.
					UiUtil.showNameAvatar(listContacts.get(position).getName(), holder.groupmember_icon, holder.groupmember_avatar, true);
				}else {
					holder.groupmember_avatar.setVisibility(View.VISIBLE);
					holder.groupmember_icon.setVisibility(View.GONE);
					imageLoader.displayImage(listContacts.get(position).getAvatarThumb(), holder.groupmember_avatar,options);

				}

			}
		}

		return convertView;
	}
	/**
	 * Caches the row's child views in the convertView tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public final class ViewHolder { 
		LinearLayout group_layout;
		CircleImageView  groupmember_avatar;
		TextView groupmember_name,groupmember_icon;
		ImageView add_group;
		ImageView groupinfo_delete;


	} 

}
