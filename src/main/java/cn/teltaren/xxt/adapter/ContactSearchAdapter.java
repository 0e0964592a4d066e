/*
 * Renders contact search results as rows from group_contact_expadapter2. The constructor captures
 * the logged-in user's id and type once, and getView uses them with the contact's type to decide
 * which actions show: chat, phone, message or an online/invite label. Visibility is set in stages,
 * and later stages override earlier ones: user type, then contact type, then formeIdentify, then
 * the user's own row. Every action view is tagged with its row's ContactsInformation so that
 * shared listener instances can recover the contact on click. Tapping the invite label posts a
 * message to the handler passed in.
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
import android.widget.TextView;

import app.ui.dialog.ClickThrottle;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.UiUtil;

import cn.teltaren.ssp.xxtUitl.CommanConstantSet;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.listener.ChatButtonOnClickListener;
import cn.teltaren.xxt.listener.PhoneButtonOnClickListener;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

public class ContactSearchAdapter extends XXTWrapBaseAdapter<ContactsInformation>{
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * 0 hides the row checkbox; any other value shows it with the contact's isCheck state. Changed
	 * through setIndentify.
	 */
	private int formeIdentify = 0;
	/**
	 * Read once in the constructor, so a role change after construction is not reflected; used to
	 * hide actions on the user's own row.
	 */
	private int userId = -1;
	private int userType = -1;
	
	private DisplayImageOptions groupOptions;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Receives invite-label taps as message what 3; it must be non-null if an invite label can be
	 * tapped.
	 */
	private Handler mmhandler = null;
	
	/**
	 * Each listener is one instance shared by every row; it learns which contact was clicked only
	 * from the clicked view's tag.
	 */
	private MsgButtonOnClickListener2 mMsgButtonOnClickListener = new MsgButtonOnClickListener2();
	private ChatButtonOnClickListener2 mChatButtonOnClickListener = new ChatButtonOnClickListener2();
	private PhoneButtonOnClickListener2 mPhoneButtonOnClickListener = new PhoneButtonOnClickListener2();
	
	public ContactSearchAdapter(Context context,final int formeIdentify,Handler mmhandler) {
		inflater = LayoutInflater.from(context);
		this.mContext =context;
		groupOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.showImageOnFail(R.drawable.othergroup_bg)
				.showStubImage(R.drawable.othergroup_bg)
				.showImageForEmptyUri(R.drawable.othergroup_bg)
				.build();
		options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showImageOnFail(R.drawable.person_face_img)
			.showStubImage(R.drawable.person_face_img)
			.showImageForEmptyUri(R.drawable.person_face_img)
			.build();
		this.formeIdentify = formeIdentify;
		userId = BaseApplication.getRole().getUserId();
		userType = BaseApplication.getRole().getUserType();
		this.mmhandler = mmhandler;
	}
	
	/**
	 * Online status 1 shows 在线 in the online color and disables the label so it cannot be tapped.
	 * Any other status shows 邀请 in red and enables it, so a tap reaches the handler. The label is
	 * made visible in both cases.
	 */
	private void update_contacts_msg_textview(ContactsInformation ci, TextView tv){
		if (ci.getOnlineStatus() == 1) {
			tv.setText("在线");
			tv.setTextColor(mContext.getResources().getColor(R.color.online_text_color));
			tv.setEnabled(false);
		} else {
			tv.setText("邀请");
			tv.setTextColor(mContext.getResources().getColor(R.color.red));
			tv.setEnabled(true);
		}
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsInformation contactsMember = getItem(position);
		View view;
		ViewHolder holder;
		// Both branches look views up afresh because the holder is not stored on the row, so a
		// recycled row repeats every findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.group_contact_expadapter2, parent, false);
			holder.contactsIcon = (CircleImageView) view.findViewById(R.id.contacts_icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.contactsName_tv);
			holder.contactsStuName_tv = (TextView) view.findViewById(R.id.contactsStuName_tv);
			holder.contactMoodState_tv = (TextView) view.findViewById(R.id.contactMoodState_tv);
			holder.groupmember_name = (TextView) view.findViewById(R.id.groupmember_name);
			holder.contacts_msg_textview123 = (TextView) view.findViewById(R.id.contacts_msg_textview123);
			holder.contacts_msg = (ImageView) view.findViewById(R.id.contacts_msg);
			holder.contacts_chat = (ImageView) view.findViewById(R.id.contacts_chat);
			holder.contacts_phone = (ImageView) view.findViewById(R.id.contacts_phone);
			holder.contacts_radioButton = (CheckBox) view.findViewById(R.id.contacts_radioButton);
			holder.tvLetter = (TextView) view.findViewById(R.id.contactSort_tv);
		} else {
			holder = new ViewHolder();
			view = convertView;
			holder.contactsIcon = (CircleImageView) view.findViewById(R.id.contacts_icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.contactsName_tv);
			holder.contactsStuName_tv = (TextView) view.findViewById(R.id.contactsStuName_tv);
			holder.contactMoodState_tv = (TextView) view.findViewById(R.id.contactMoodState_tv);
			holder.groupmember_name = (TextView) view.findViewById(R.id.groupmember_name);
			holder.contacts_msg_textview123 = (TextView) view.findViewById(R.id.contacts_msg_textview123);
			holder.contacts_msg = (ImageView) view.findViewById(R.id.contacts_msg);
			holder.contacts_chat = (ImageView) view.findViewById(R.id.contacts_chat);
			holder.contacts_phone = (ImageView) view.findViewById(R.id.contacts_phone);
			holder.contacts_radioButton = (CheckBox) view.findViewById(R.id.contacts_radioButton);
			holder.tvLetter = (TextView) view.findViewById(R.id.contactSort_tv);
		}
		
		// The checkbox only displays the isCheck state set below and does not take touches or
		// focus from the row.
		holder.contacts_radioButton.setClickable(false);
		holder.contacts_radioButton.setFocusable(false);
		// Tags are rebound on every call because rows are recycled; a stale tag would make a click
		// act on another contact.
		holder.contacts_chat.setTag(contactsMember);
		holder.contacts_msg.setTag(contactsMember);
		holder.contacts_phone.setTag(contactsMember);
		holder.contacts_msg_textview123.setTag(contactsMember);
		
		// User type 1 sees chat and phone, plus a message icon for contacts of type 1 or the
		// status label otherwise. Other user types see chat only, plus the status label for
		// contacts not of type 1.
		int moodType = contactsMember.getType();
		if (userType == 1) {
			holder.contacts_chat.setVisibility(View.VISIBLE);
			holder.contacts_phone.setVisibility(View.VISIBLE);
			if(moodType == 1){
				holder.contacts_msg.setVisibility(View.VISIBLE);
				holder.contacts_msg_textview123.setVisibility(View.GONE);
			}else{
				holder.contacts_msg.setVisibility(View.GONE);
				update_contacts_msg_textview(contactsMember, holder.contacts_msg_textview123);
			}
		} else {
			holder.contacts_chat.setVisibility(View.VISIBLE);
			holder.contacts_msg.setVisibility(View.GONE);
			holder.contacts_phone.setVisibility(View.GONE);
			
			if(moodType == 1){
				holder.contacts_msg_textview123.setVisibility(View.GONE);
			}else{
				update_contacts_msg_textview(contactsMember, holder.contacts_msg_textview123);
			}
		}
		
		// A new listener is created per bind; it posts what 3 with the tagged contact as obj.
		holder.contacts_msg_textview123.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ContactsInformation con = (ContactsInformation) v.getTag();
				Message msg = new Message();
				msg.what = 3;
				msg.obj = con;
				mmhandler.sendMessage(msg);
			}
		});
		
		holder.contacts_phone.setOnClickListener(mPhoneButtonOnClickListener);
		holder.contacts_msg.setOnClickListener(mMsgButtonOnClickListener);
		holder.contacts_chat.setOnClickListener(mChatButtonOnClickListener);
		
		String avatarThumb = contactsMember.getAvatarThumb();
		// The avatar helper gets the name, the thumbnail URL, the name view and the icon view.
		UiUtil.loadAvatar(mContext, contactsMember.getName(), avatarThumb, holder.groupmember_name, holder.contactsIcon, true);
		
		holder.contactMoodState_tv.setText(contactsMember.getSignature());
		// The signature is written but kept hidden.
		holder.contactMoodState_tv.setVisibility(View.GONE);
		holder.tvTitle.setText(contactsMember.getName());
		holder.contactsStuName_tv.setVisibility(View.GONE);
		
		
		// Class and user-defined groups override the earlier action choices: all four actions are
		// hidden and the checkbox is shown.
		int type = contactsMember.getType(); 
		if (type == CommanConstantSet.XXT_GROUP_TYPE_TEACHER) {
			holder.tvLetter.setText("老师");
		}
		else if (type == CommanConstantSet.XXT_GROUP_TYPE_PARENT) {
			holder.tvLetter.setText("家长");
		}
		else if (type == CommanConstantSet.XXT_GROUP_TYPE_STUDENT) {
			holder.tvLetter.setText("学生");
		}
		else if (type == CommanConstantSet.XXT_GROUP_TYPE_CLASS) {
			holder.tvLetter.setText("班级群");
			holder.contacts_radioButton.setVisibility(View.VISIBLE);
			// The member-count text comes from getStudentId, e.g. 30 gives "(30人)", but the view
			// is hidden right after.
			holder.contactsStuName_tv.setText("(" + contactsMember.getStudentId() + "人)");
			holder.contactsStuName_tv.setVisibility(View.GONE);
			holder.contacts_chat.setVisibility(View.GONE);
			holder.contacts_msg.setVisibility(View.GONE);
			holder.contacts_phone.setVisibility(View.GONE);
			holder.contacts_msg_textview123.setVisibility(View.GONE);
		}
		else if (type == CommanConstantSet.XXT_GROUP_TYPE_USER_DEFINED) {
			holder.tvLetter.setText("群组");
			holder.contacts_radioButton.setVisibility(View.VISIBLE);
			holder.contactsStuName_tv.setText("(" + contactsMember.getStudentId() + "人)");
			holder.contactsStuName_tv.setVisibility(View.GONE);
			holder.contacts_chat.setVisibility(View.GONE);
			holder.contacts_msg.setVisibility(View.GONE);
			holder.contacts_phone.setVisibility(View.GONE);
			holder.contacts_msg_textview123.setVisibility(View.GONE);
		}
		
		
		
		// Runs after the type block, so with formeIdentify 0 even group rows lose the checkbox
		// shown above.
		if(formeIdentify==0){
			holder.contacts_radioButton.setVisibility(View.GONE);
		}else{
			holder.contacts_radioButton.setVisibility(View.VISIBLE);
			if(contactsMember.isCheck()){
				holder.contacts_radioButton.setChecked(true);
			}else{
				holder.contacts_radioButton.setChecked(false);
			}
		}
		
		// A row matches the user only when both id and type match; all actions are then hidden,
		// overriding every earlier choice.
		if(contactsMember.getId() == userId && contactsMember.getType() == userType){
			holder.contacts_msg_textview123.setVisibility(View.GONE);
			holder.contacts_phone.setVisibility(View.GONE);
			holder.contacts_chat.setVisibility(View.GONE);
			holder.contacts_msg.setVisibility(View.GONE);
		}
		
		// The empty listener makes the section label clickable, so taps on it are consumed and do
		// nothing.
		holder.tvLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	 return view;
}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	private class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView contactsStuName_tv;
		TextView contactMoodState_tv;
		TextView groupmember_name;
		TextView contacts_msg_textview123;
		CircleImageView contactsIcon;
		ImageView contacts_msg;
		ImageView contacts_chat;
		ImageView contacts_phone;
		CheckBox contacts_radioButton;
	}
	
	/**
	 * Takes effect on the next getView; no refresh is triggered here.
	 */
	public void setIndentify(int i){
		formeIdentify = i;
	}

	private class ChatButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Clicks that ClickThrottle reports as rapid are dropped before the contact is read.
			if (ClickThrottle.isRapidClick()){
				return;
			}
			ContactsInformation c = (ContactsInformation)v.getTag();
			ChatButtonOnClickListener.chatBtOnClickCallBack(mContext, c);
		}
	}
	
	private class PhoneButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ClickThrottle.isRapidClick()){
				return;
			}
			ContactsInformation c = (ContactsInformation)v.getTag();
			PhoneButtonOnClickListener.phoneBtOnClickCallBack(mContext, c);
			
		}
	}
	
	private class MsgButtonOnClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ContactsInformation c = (ContactsInformation)v.getTag();
			// The user type is read live here, not from the cached field. Types 2 and 3 open an
			// SMS composer addressed to the contact's phone with an empty body. Other types open
			// teacherCreateMsgNotifyActivity with the contact and from_type 900, which needs the
			// constructor's context to be an Activity.
			if (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("address", c.getPhone());
				it.putExtra("sms_body", "");
				it.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(it);
			}else {
				Bundle b = new Bundle();
				b.putSerializable("ContactsInformation", c);
				b.putInt("from_type", 900);
				ActivityNavigator.startActivityWithExtras((Activity)mContext, ActivityNames.teacherCreateMsgNotifyActivity, b);
			}
		}
	}

}
