/*
 * Drives an expandable contact picker: groups are header rows with a three-state checkbox, members
 * are child rows with a read-only checkbox mirroring their isCheck flag. For groupType
 * XXT_GROUP_TYPE_CLASS the groups report no children and hide their count and arrow, so each class
 * acts as a single pickable row. Tapping a group checkbox hands the group to the host activity,
 * which changes the selection; the adapter shows the new flags when rows are bound again. setData
 * must be called before the list is drawn, since items starts null.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.UiUtil;

import cn.teltaren.ssp.xxtUitl.CommanConstantSet;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ContactsActivityMsgnotifyFJ;
import cn.teltaren.xxt.ui.ContactsActivityMsgnotifyJX;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

import java.util.List;

public class GroupContactsAdapterMsgnotify extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private Activity mActivity;
	private List<ContactsGroups> items;
	private LayoutInflater inflater;

	private Handler mmhandler;
	int userType;
	int groupType;
	int userId;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public GroupContactsAdapterMsgnotify(Context context, Handler handler, int groupType) {
		// Only an Activity context is kept; otherwise mActivity stays null and group taps reach no
		// host.
		if (context instanceof Activity) {

			this.mActivity = (Activity) context;
		}
		this.groupType = groupType;
		inflater = LayoutInflater.from(context);
		this.mmhandler = handler;
		this.userId = BaseApplication.getRole().getUserId();

		// Falls back to the default face image when the URL is empty or loading fails.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.person_face_img)
				.showImageForEmptyUri(R.drawable.person_face_img).build();

	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Class groups never expand, so they report zero members whatever their list holds.
		if (groupType == CommanConstantSet.XXT_GROUP_TYPE_CLASS) {

			return 0;
		} else {
			if (items.size() != 0
					&& items.get(groupPosition).getContactsGroupsList() != null) {
				return items.get(groupPosition).getContactsGroupsList().size();
			} else {
				return 0;
			}
		}
	}

	@Override
	public ContactsGroups getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public ContactsInformation getChild(int groupPosition, int childPosition) {
		if (items.size() > 0) {
			// When there are no groups this yields null instead of indexing into the empty list.
			return items.get(groupPosition).getContactsGroupsList().get(childPosition);
		} else {
			return null;
		}

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ContactsGroups group = items.get(groupPosition);
		TextView mTextViewName;
		RelativeLayout mItemLayout;
		CheckBox checkBox;
		ImageView indicator;
		TextView text_size;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_contact_item_msgnotify, parent, false);
		}
		mTextViewName = (TextView) convertView.findViewById(R.id.groupName_tv);
		mItemLayout = (RelativeLayout) convertView.findViewById(R.id.groupsitem_bg);
		checkBox = (CheckBox) convertView.findViewById(R.id.group_radioButton);
		indicator = (ImageView) convertView.findViewById(R.id.expand_group_indicator);
		text_size = (TextView) convertView.findViewById(R.id.groupName_size);
		checkBox.setTag(group);

		mTextViewName.setText(group.getName()); // 分组名称
		mItemLayout.setVisibility(View.VISIBLE);
		List<ContactsInformation> infsize = group.getContactsGroupsList(); // 获取分组成员数量
		// For class groups the count and expand arrow are hidden, matching their zero children.
		if (groupType == CommanConstantSet.XXT_GROUP_TYPE_CLASS) { // 不显示数量 和 箭头
			text_size.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		} else {
			if (infsize == null) {
				text_size.setText("(" + 0 + ")");
			} else {
				text_size.setText("(" + infsize.size() + ")");
			}
			if (isExpanded) {
				indicator.setBackgroundResource(R.drawable.group_down_arrows_icon);
			} else {
				indicator.setBackgroundResource(R.drawable.group_right_arrows_icon);
			}
		}
		// Three states: a fully checked group shows the check icon; otherwise at least one checked
		// member shows the half icon with the box unchecked, and none shows the off icon. For
		// example 2 of 5 members checked gives the half icon.
		if (group.isCheckGroup()) { // 判断该分组是不否被全选上
			checkBox.setBackgroundResource(R.drawable.check_true_icon);
			checkBox.setChecked(true);
		} else {
			int checkCount = group.getCheckedContactsCount(); // 获取选中人员数量
			if (checkCount > 0) {
				checkBox.setBackgroundResource(R.drawable.check_half_icon);
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(false);
				checkBox.setBackgroundResource(R.drawable.icon_checkbox_off);
			}
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set during binding names the group this row currently shows, even after
				// the view has been reused for another group.
				ContactsGroups group_v = (ContactsGroups) v.getTag(); // 获取分组
				// Only the two notice pickers apply a group toggle; from any other host the tap has no
				// effect.
				if (mActivity instanceof ContactsActivityMsgnotifyJX) {
					((ContactsActivityMsgnotifyJX) mActivity).updateCheckGroups(group_v);
				} else if (mActivity instanceof ContactsActivityMsgnotifyFJ) {
					((ContactsActivityMsgnotifyFJ) mActivity).toggleGroup(group_v);
				}

			}
		});
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ContactsInformation information = getChild(groupPosition, childPosition);
		TextView text_contactsName;
		CircleImageView contactPhoto;
		TextView name;
		CheckBox radioButton;
		TextView sort;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_contact_expadapter_msgnotify, parent,
					false);
		}
		radioButton = (CheckBox) convertView.findViewById(R.id.contacts_radioButton);
		contactPhoto = (CircleImageView) convertView.findViewById(R.id.contacts_icon);
		name = (TextView) convertView.findViewById(R.id.tv_contacts_name);
		text_contactsName = (TextView) convertView.findViewById(R.id.contactsName_tv);
		sort = (TextView) convertView.findViewById(R.id.contactSort_tv);

		// The checkbox only mirrors the member's isCheck flag; disabling click and focus leaves
		// row taps to the list.
		radioButton.setClickable(false);
		radioButton.setFocusable(false);
		String avatarUrl = information.getAvatarThumb();
		// Uses the stored Activity as context, which is null when the adapter was built from a
		// non-Activity context.
		UiUtil.loadCircleAvatar(mActivity, information.getName(), avatarUrl, name,
				contactPhoto, false);

		String contactsName = information.getName(); // Name
		text_contactsName.setText(contactsName);

		boolean isShowSort = information.isShowSort();
		if (isShowSort) {
			sort.setVisibility(View.VISIBLE);
			sort.setText(information.getContactSort());
		} else {
			sort.setVisibility(View.GONE);
		}

		// Always shown here, since every member row is pickable in this adapter.
		radioButton.setVisibility(View.VISIBLE);

		boolean isCheck = information.isCheck();
		if (isCheck) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setData(List<ContactsGroups> list) {
		// Stores the caller's list itself; before this call items is null and getGroupCount would
		// throw.
		this.items = list;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

}
