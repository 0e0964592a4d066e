/*
 * Lists group members grouped by first sort letter, with a checkbox for each member. The first row
 * of each letter shows a header with the sort letters and that letter's member count. Counts live
 * in letterCountMap, keyed by the character code as a string; the constructor builds them and
 * setData rebuilds them. Each row's section is its first character code, and getPositionForSection
 * scans the list for the first row with that code to decide where headers go. Checks are kept on
 * the GroupUser objects themselves, so callers read selections from getData.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.ui.UiUtil;

import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.view.CircleImageView;

import cn.teltaren.xxt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteGroupMembersAdapter extends BaseAdapter implements SectionIndexer{
	private List<GroupUser> list = null;
	private Context mContext;
	/**
	 * Raw map from a character code as text to an Integer count, e.g. "66" to 3 for three members
	 * under B.
	 */
	private Map letterCountMap = new HashMap();
	
	public DeleteGroupMembersAdapter( Context mContext, List<GroupUser> list) {
		this.mContext = mContext;
		this.list = list;
		// Counts must exist before the first getView, which reads them for headers.
		this.initLetterCount(list);//初始化记录字符及其数量
	}
	
	@Override
	public int getCount() {
		// Requires a non-null list.
		return list.size();
	}

	public List<GroupUser> getData(){
		return list;
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Callers pass a section value (a character code), as getView does; a code with no entry gives
	 * 0.
	 */
	public int getLetterCount(int position){
		if(letterCountMap.get(position + "") == null){
			return 0;
		}
		
		return (Integer) letterCountMap.get(position + "");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		CircleImageView contactsIcon;
		TextView tvLetter;
		TextView tvTitle;
		TextView nicknane_tv;
		CheckBox contacts_radioButton;
		TextView groupmember_name;
		TextView contacts_msg_textview123;
		ImageView contacts_msg;
		ImageView contacts_chat;
		ImageView contacts_phone;
		/**
		 * Each holder owns one ViewClick, which is re-pointed at the current list and position on
		 * every bind.
		 */
		public ViewClick viewClick = new ViewClick();
		
	}
		
		
		//选中监听事件
		private class ViewClick implements View.OnClickListener{
			private List<GroupUser> list;
			private int curPositon;
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.contacts_radioButton) {
					CheckBox cb = (CheckBox) v;
					// Flips the member's flag and swaps the checkbox background; the background,
					// not the checked state, shows the selection.
					if(list.get(curPositon).isChecked()){
						list.get(curPositon).setChecked(false);
						cb.setBackgroundResource(R.drawable.icon_checkbox_off);
					}else{
						list.get(curPositon).setChecked(true);
						cb.setBackgroundResource(R.drawable.check_true_icon);
					}
				}
			}
			
			/**
			 * Must be called on each bind, or a recycled row would toggle the member it showed
			 * before.
			 */
			public void setPosition(List<GroupUser> list,int curPositon){
				this.list = list;
				this.curPositon = curPositon;
			}
		}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupUser mContent = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_contact_expadapter2, null);
			viewHolder.contactsIcon = (CircleImageView)convertView.findViewById(R.id.contacts_icon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.contactsName_tv);
			viewHolder.groupmember_name = (TextView) convertView.findViewById(R.id.groupmember_name);
			viewHolder.tvLetter = (TextView)convertView.findViewById(R.id.contactSort_tv);
			viewHolder.nicknane_tv = (TextView)convertView.findViewById(R.id.nicknane_tv);
			viewHolder.contacts_msg_textview123 = (TextView)convertView.findViewById(R.id.contacts_msg_textview123);
			viewHolder.contacts_msg = (ImageView)convertView.findViewById(R.id.contacts_msg);
			viewHolder.contacts_chat = (ImageView)convertView.findViewById(R.id.contacts_chat);
			viewHolder.contacts_phone = (ImageView)convertView.findViewById(R.id.contacts_phone);
			viewHolder.contacts_radioButton = (CheckBox)convertView.findViewById(R.id.contacts_radioButton);
			// Actions are hidden once at inflation; recycled rows keep this because no later code
			// shows them.
			viewHolder.contacts_phone.setVisibility(View.GONE);
			viewHolder.contacts_msg.setVisibility(View.GONE);
			viewHolder.contacts_msg_textview123.setVisibility(View.GONE);
			viewHolder.contacts_chat.setVisibility(View.GONE);
			viewHolder.contacts_radioButton.setVisibility(View.VISIBLE);
			viewHolder.contacts_radioButton.setOnClickListener(viewHolder.viewClick);
			// The holder is stored as the tag so recycled rows skip the lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		
		//如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section) ) {
			// With sort letters "A","A","B", row 2 has section 66, and getPositionForSection(66)
			// is 2, so the header reads "B(1人)". A row with empty sort letters has section -1,
			// which never equals its position, so it gets no header.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters() + "(" + getLetterCount(section) + "人)");
		}else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// Type 2 members with a group card show it after the name, e.g. "Wang(Monitor)".
		if (mContent.getType() == 2 && !TextUtils.isEmpty(mContent.getGroupCard())) {
			viewHolder.tvTitle.setText(mContent.getName()+"("+mContent.getGroupCard()+")");
		}
		else
		{
			
			viewHolder.tvTitle.setText(mContent.getName());
		}
		
		String url = mContent.getAvatarThumb();
		UiUtil
		.loadAvatar(
				mContext,
				mContent.getName(),
				url,
				viewHolder.groupmember_name,
				viewHolder.contactsIcon,
				true);
		
		// Rebinds the row's click handler to this position.
		viewHolder.viewClick.setPosition(list,position);
		
		// The background is reset on every bind so a recycled row does not keep the previous
		// member's state.
		if (mContent.isChecked()) {
			viewHolder.contacts_radioButton.setBackgroundResource(R.drawable.check_true_icon);
		}else{
			viewHolder.contacts_radioButton.setBackgroundResource(R.drawable.icon_checkbox_off);
		}
		
		return convertView;
	}
	/**
	 * Counts are built from the list given to the constructor or to setData.
	 */
	public void initLetterCount(List<GroupUser> list){
		// A null or empty list adds nothing, and members with empty sort letters are skipped. The
		// first letter is uppercased, so "b" and "B" both count under "66".
		if(list != null && list.size() > 0){
			for(int i = 0 ; i < list.size() ; i++){
				GroupUser content = list.get(i);
				String mName = content.getSortLetters();
				if(TextUtils.isEmpty(mName)){
					continue;
				}
					
				char firstChar = mName.toUpperCase().charAt(0);
				
				// keyed by the character code, matching the section values
				if(letterCountMap.get((int) firstChar + "") == null){
					letterCountMap.put((int) firstChar + "", 1);
				}else{
					// Increments the existing count for this character code.
					letterCountMap.put((int) firstChar + "", ((Integer)letterCountMap.get((int) firstChar + "")) + 1);
				}
			}
		}
	}
	
	/**
	 * 刷新数据
	 * @param datas
	 */
	public void setData(List<GroupUser> datas){
		this.list = datas;
		// Clearing first stops counts from piling up across refreshes.
		letterCountMap.clear();
		this.initLetterCount(datas);
		// Asks the list to rebind, which redraws headers with the new counts.
		this.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		// Returns null; no section objects are provided.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first index whose uppercased first character equals the
		// section. It returns -1 at the first member with empty sort letters, even if a later
		// member would match.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if(TextUtils.isEmpty(sortStr)){
				return -1;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		String name = list.get(position).getSortLetters();
		
		if(TextUtils.isEmpty(name)){
			return -1;
		}
			
		// Returns the first character's code without uppercasing, e.g. "Zhang" gives 90.
		return name.charAt(0);
	}
	

}
