/*
 * Feeds an animated expandable contact list in which each ContactsGroups is a header row and its
 * ContactsInformation members are child rows. Child rows show chat, phone, message or
 * online/invite controls depending on the signed-in user's type and the contact's type, while a
 * nonzero formeIdentify switches rows to a selection mode with checkboxes instead. Taps on the
 * controls call shared static callbacks, open an SMS or message screen, or post a message to the
 * host's handler. setData and setUserType must be called before the list is drawn, since items
 * starts null and userType starts at 0.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.UiUtil;
import app.ui.dialog.ClickThrottle;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.listener.ChatButtonOnClickListener;
import cn.teltaren.xxt.listener.PhoneButtonOnClickListener;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.CircleImageView;

import cn.teltaren.xxt.R;

import java.util.List;

public class GroupContactsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private Context mContext;
	private List<ContactsGroups> items;
	private LayoutInflater inflater;
	/**
	 * Zero is the browsing mode; any other value makes child rows show selection checkboxes and
	 * hide their action controls.
	 */
	private int formeIdentify = 0;
	/**
	 * One listener of each kind is shared by every child row; each finds its contact through the
	 * clicked view's tag.
	 */
	private MsgButtonOnClickListener2 mMsgButtonOnClickListener = new MsgButtonOnClickListener2();
	private ChatButtonOnClickListener2 mChatButtonOnClickListener = new ChatButtonOnClickListener2();
	private PhoneButtonOnClickListener2 mPhoneButtonOnClickListener = new PhoneButtonOnClickListener2();
	/**
	 * Receives a message with what = 3 and the contact as obj when the online/invite label is
	 * tapped.
	 */
	private Handler mmhandler;
	private int userType;
	private int userId;

	public GroupContactsAdapter(Context context, int formeIdentify,
			Handler handler) {
		this.mContext = context;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.formeIdentify = formeIdentify;
		this.mmhandler = handler;
		// Read once at construction, so rows compare against the signed-in user's id as it was
		// then.
		this.userId = BaseApplication.getRole().getUserId();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Returns 0 when there are no groups or the group has no member list, so a null list is
		// never sized.
		if (items.size() != 0
				&& items.get(groupPosition).getContactsGroupsList() != null) {
			return items.get(groupPosition).getContactsGroupsList().size();
		} else {
			return 0;
		}
	}

	@Override
	public ContactsGroups getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public ContactsInformation getChild(int groupPosition, int childPosition) {
		// When there are no groups this yields null instead of indexing into the empty list.
		if (items.size() > 0) {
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
			convertView = inflater.inflate(R.layout.group_contact_item, parent, false);
		}
		mTextViewName = (TextView) convertView.findViewById(R.id.groupName_tv);
		mItemLayout = (RelativeLayout) convertView.findViewById(R.id.groupsitem_bg);
		checkBox = (CheckBox) convertView.findViewById(R.id.group_radioButton);
		indicator = (ImageView) convertView.findViewById(R.id.expand_group_indicator);
		text_size = (TextView) convertView.findViewById(R.id.groupName_size);
		// The group is stored on the checkbox so a click handler can recover it from the view.
		checkBox.setTag(group);
		// 显示箭头状态
		if (isExpanded) {
			indicator.setBackgroundResource(R.drawable.group_down_arrows_icon);
		} else {
			indicator.setBackgroundResource(R.drawable.group_right_arrows_icon);
		}
		mTextViewName.setText(group.getName()); // 分组名称
		mItemLayout.setVisibility(View.VISIBLE);
		List<ContactsInformation> infsize = group.getContactsGroupsList(); // 获取分组成员数量
		// A null member list is shown as a count of (0).
		if (infsize == null) {
			text_size.setText("(" + 0 + ")");
		} else {
			text_size.setText("(" + infsize.size() + ")");
		}
		if (formeIdentify == 0) {
			checkBox.setVisibility(View.GONE);
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsGroups group_v = (ContactsGroups) v.getTag(); // 获取分组
			}
		});
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ContactsInformation information = getChild(groupPosition, childPosition);
		TextView text_contactsName, text_contactsStuName;
		CircleImageView contactPhoto;
		ImageView msg_mood;
		TextView name;
		ImageView msg_data, chat_data, phone_data;
		TextView msg_textview;
		CheckBox radioButton;
		TextView text_contactMoodState;
		TextView sort;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_contact_expadapter2, parent, false);
		}
		contactPhoto = (CircleImageView) convertView.findViewById(R.id.contacts_icon);
		text_contactsName = (TextView) convertView.findViewById(R.id.contactsName_tv);
		text_contactsStuName = (TextView) convertView.findViewById(R.id.contactsStuName_tv);
		text_contactMoodState = (TextView) convertView.findViewById(R.id.contactMoodState_tv);
		name = (TextView) convertView.findViewById(R.id.groupmember_name);
		msg_textview = (TextView) convertView.findViewById(R.id.contacts_msg_textview123);
		msg_data = (ImageView) convertView.findViewById(R.id.contacts_msg);
		chat_data = (ImageView) convertView.findViewById(R.id.contacts_chat);
		phone_data = (ImageView) convertView.findViewById(R.id.contacts_phone);
		radioButton = (CheckBox) convertView.findViewById(R.id.contacts_radioButton);
		sort = (TextView) convertView.findViewById(R.id.contactSort_tv);
		// The checkbox only mirrors isCheck; making it non-clickable and non-focusable leaves taps
		// to the row itself.
		radioButton.setClickable(false);
		radioButton.setFocusable(false);
		// Tagging each control with the contact lets the shared listeners tell which contact was
		// tapped.
		chat_data.setTag(information);
		msg_data.setTag(information);
		phone_data.setTag(information);
		msg_textview.setTag(information);
		int type = information.getType();
		// User type 1 sees chat and phone for every contact, plus a message icon for type-1
		// contacts; other contacts get the online/invite label in place of the icon.
		if (userType == 1) {
			chat_data.setVisibility(View.VISIBLE);
			phone_data.setVisibility(View.VISIBLE);
			if (type == 1) {
				msg_data.setVisibility(View.VISIBLE);
				msg_textview.setVisibility(View.GONE);
			} else {
				msg_data.setVisibility(View.GONE);
				update_contacts_msg_textview(information, msg_textview);
			}
		} else {
			// Other user types get chat only; type-1 contacts have the label hidden, the rest show
			// their online status.
			chat_data.setVisibility(View.VISIBLE);
			msg_data.setVisibility(View.GONE);
			phone_data.setVisibility(View.GONE);
			if (type == 1) {
				msg_textview.setVisibility(View.GONE);
			} else {
				update_contacts_msg_textview(information, msg_textview);
			}

		}
		// 把取到的信息设置进入控件
		msg_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsInformation information = (ContactsInformation) v.getTag();
				// Hands the contact to the host's handler as what = 3; the label is disabled while
				// the contact is online, so this fires only in the invite state.
				Message message = new Message();
				message.what = 3;
				message.obj = information;
				mmhandler.sendMessage(message);

			}
		});
		phone_data.setOnClickListener(this.mPhoneButtonOnClickListener);
		msg_data.setOnClickListener(this.mMsgButtonOnClickListener);
		chat_data.setOnClickListener(this.mChatButtonOnClickListener);
		String avatarUrl = information.getAvatarThumb();
		UiUtil.loadCircleAvatar(mContext, information.getName(), avatarUrl, name,
				contactPhoto, true);

		String contactsName = information.getName(); // Name
		text_contactsName.setText(contactsName);

		boolean isShowSort = information.isShowSort();
		if (isShowSort) {
			sort.setVisibility(View.VISIBLE);
			sort.setText(information.getContactSort());
		} else {
			sort.setVisibility(View.GONE);
		}

		// Selection mode runs after the branches above and overrides them, hiding every action
		// control and showing the checkbox.
		if (formeIdentify == 0) {
			radioButton.setVisibility(View.GONE);
		} else {
			radioButton.setVisibility(View.VISIBLE);
			phone_data.setVisibility(View.GONE);
			chat_data.setVisibility(View.GONE);
			msg_data.setVisibility(View.GONE);
			msg_textview.setVisibility(View.GONE);
			boolean isCheck = information.isCheck();
			if (isCheck) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
		// 将登陆的用户信息不可见children
		if (information.getId() == userId
				&& information.getType() == userType) {
			// Matching needs both id and type, so the same id under another type keeps its
			// controls; placed last so it overrides every mode setting above.
			msg_textview.setVisibility(View.GONE);
			phone_data.setVisibility(View.GONE);
			chat_data.setVisibility(View.GONE);
			msg_data.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 各种数据监听创建
	private class MsgButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ContactsInformation information = (ContactsInformation) v.getTag();
			// User types 2 and 3 get the system SMS composer prefilled with the contact's phone
			// and an empty body; every other type opens the teacher message screen with the
			// contact.
			if (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3) { // 家长和学生
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("address", information.getPhone());
				it.putExtra("sms_body", "");
				it.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(it);
			} else { 					// 老师
				Bundle bundle = new Bundle();
				bundle.putSerializable("ContactsInformation", information);
				bundle.putInt("from_type", 900);
				// The cast requires the adapter to have been built with an Activity context.
				ActivityNavigator.startActivityWithExtras((Activity) mContext,
						ActivityNames.teacherCreateMsgNotifyActivity, bundle);

			}
		}
	}

	// 各种数据监听创建
	private class ChatButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps arriving in quick succession are dropped so the chat callback does not run
			// repeatedly for one burst.
			if (ClickThrottle.isRapidClick()) {
				return;
			}
			ContactsInformation information2 = (ContactsInformation) v.getTag();
			ChatButtonOnClickListener.chatBtOnClickCallBack(mContext, information2);
		}
	}

	// 各种数据监听创建
	private class PhoneButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same throttle as the chat button before handing off to the phone callback.
			if (ClickThrottle.isRapidClick()) {
				return;
			}

			ContactsInformation information2 = (ContactsInformation) v.getTag();
			PhoneButtonOnClickListener.phoneBtOnClickCallBack(mContext, information2);

		}
	}

	/**
	 * Stores the caller's list itself, so later changes to it appear on the next redraw; must be
	 * called before any count is requested.
	 */
	public void setData(List<ContactsGroups> list) {
		this.items = list;
	}

	public void setUserType() {
		// Reads the type from the current role; until called, userType is 0 and child rows take
		// the branch for types other than 1.
		this.userType = BaseApplication.getRole().getUserType();
	}

	private void update_contacts_msg_textview(ContactsInformation information,
			TextView textView) {

		// Status 1 shows the online text in the online colour and disables the label so it ignores
		// taps; any other status shows a red, enabled invite label.
		if (information.getOnlineStatus() == 1) {
			textView.setText("在线");
			textView.setTextColor(mContext.getResources().getColor(R.color.online_text_color));
			textView.setEnabled(false);
		} else {
			textView.setText("邀请");
			textView.setTextColor(mContext.getResources().getColor(R.color.red));
			textView.setEnabled(true);
		}

		// Made visible here because an earlier branch or a recycled row may have hidden it.
		textView.setVisibility(View.VISIBLE);

	}
}
