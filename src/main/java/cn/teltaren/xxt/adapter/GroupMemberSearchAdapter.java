/*
 * Shows group-member search results as a flat list, reusing the contact child-row layout with
 * every action control, checkbox and mood label hidden. Each row shows the circular avatar and
 * name, the member's group card in parentheses when one is set, and a role label chosen from the
 * member's type. Item ids are plain positions.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.UiUtil;

import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

public class GroupMemberSearchAdapter extends XXTWrapBaseAdapter<GroupUser> {
	private LayoutInflater inflater;
	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options ;

	public GroupMemberSearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;

		// Caches images in memory and on disk and shows the default face image while loading, on
		// failure, or for an empty URL.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showImageOnFail(R.drawable.person_face_img)
				.showStubImage(R.drawable.person_face_img)
				.showImageForEmptyUri(R.drawable.person_face_img).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupUser information = getItem(position);
		TextView text_contactsName;
		TextView nickname;
		CircleImageView contactPhoto;
		ImageView contact_msg;
		TextView name;
		ImageView contacts_chat;
		ImageView contacts_phone;
		TextView msg_textview;
		CheckBox radioButton;
		TextView text_contactMoodState;
		TextView sort;

		// Only a null convertView is inflated; a recycled row has its controls hidden again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_contact_expadapter2, parent, false);
		}
		contactPhoto = (CircleImageView) convertView.findViewById(R.id.contacts_icon);
		text_contactsName = (TextView) convertView.findViewById(R.id.contactsName_tv);
		text_contactMoodState = (TextView) convertView.findViewById(R.id.contactMoodState_tv);
		nickname = (TextView) convertView.findViewById(R.id.nicknane_tv);
		msg_textview = (TextView) convertView.findViewById(R.id.contacts_msg_textview123);
		contacts_phone = (ImageView) convertView.findViewById(R.id.contacts_phone);
		contacts_chat = (ImageView) convertView.findViewById(R.id.contacts_chat);
		contact_msg = (ImageView) convertView.findViewById(R.id.contacts_msg);
		name = (TextView) convertView.findViewById(R.id.groupmember_name);
		radioButton = (CheckBox) convertView.findViewById(R.id.contacts_radioButton);
		sort = (TextView) convertView.findViewById(R.id.contactSort_tv);
		// Search rows take no actions, so each control the shared layout carries is hidden.
		radioButton.setVisibility(View.GONE);
		contacts_phone.setVisibility(View.GONE);
		msg_textview.setVisibility(View.GONE);
		contacts_chat.setVisibility(View.GONE);
		contact_msg.setVisibility(View.GONE);
		text_contactMoodState.setVisibility(View.GONE);
		String avatarUrl = information.getAvatarThumb();
		UiUtil.loadCircleAvatar(context, information.getName(), avatarUrl, name, contactPhoto,
				true);

		// TextUtils.isEmpty treats both null and "" as empty, so the nickname appears only for a
		// card of at least one character; a card "A" shows "(A)".
		if (!TextUtils.isEmpty(information.getGroupCard())) {
			nickname.setVisibility(View.VISIBLE);
			nickname.setText("(" + information.getGroupCard() + ")");
		} else {
			nickname.setVisibility(View.GONE);
		}
		String contactsName = information.getName(); // Name
		text_contactsName.setText(contactsName);

		int type = information.getType();
		// Types 1, 2 and 3 map to the teacher, parent and student labels; any other type leaves
		// the sort text as it was.
		if (type == 1) {
			sort.setText("老师");
		} else if (type == 2) {
			sort.setText("家长");
		} else if (type == 3) {
			sort.setText("学生");
		}

		return convertView;
	}



	@Override
	public long getItemId(int position) {
		return position;
	}


}
