/*
 * Backs a group member list in which teacher rows come first and the other members follow, grouped
 * under letter headers. The constructor joins both lists into one row list, teachers first, and
 * counts the non-teacher members by the character code of each one's uppercased first sort letter.
 * getView reads those counts for the header text. Non-teacher headers come from the SectionIndexer
 * pair: getSectionForPosition turns a row into a character code, and getPositionForSection finds
 * the first non-teacher row with that code. updateListView replaces the rows and rebuilds the
 * counts.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.Color;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMembersAdapter extends BaseAdapter implements SectionIndexer{
	// 上下文
	private Context mContext;
	/**
	 * All rows shown. The first tList.size() entries are teachers and the rest are other members,
	 * and getView decides how to draw each position by that split.
	 */
	private List<GroupUser> list = null;
	private DisplayImageOptions options;
	/**
	 * Teacher rows. Their size decides which positions are drawn as teachers and where the section
	 * search starts, and updateListView does not replace them.
	 */
	private List<GroupUser> tList;
	private List<GroupUser> pList;
	private boolean isHasTeacher = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Member counts keyed by the decimal string of the uppercased first sort letter's character
	 * code, with Integer values; for example, key "65" holds the count for A.
	 */
	private Map letterCountMap = new HashMap();

	/**
	 * 构造函数
	 * 
	 * @param mContext
	 * @param list1 老师列表
	 * @param list2 其他成员列表
	 */
	public GroupMembersAdapter(Context mContext, List<GroupUser> list1,List<GroupUser> list2) {
		this.mContext = mContext;
		this.tList=list1;
		this.pList=list2;
		// Counting runs over list2 only, so teachers never add to a letter's header count.
		initLetterCount(list2);
		list=combinationData(list1, list2);
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.person_face_img)
				.showImageForEmptyUri(R.drawable.person_face_img)
				.build();
	}
	
	private List<GroupUser> combinationData(List<GroupUser> list1,List<GroupUser> list2) {
		// Builds a fresh list and also stores it in this.list, teachers first, so teacher rows
		// take positions 0 to list1.size()-1.
		this.list = new ArrayList<GroupUser>();
		this.list.clear();
		list.addAll(list1);
		list.addAll(list2);
		return list;
	}

	/** 取首字母，非字母时返回"#" **/
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Looks up the count with the same string key that initLetterCount writes. A section of 66
	 * reads key "66", and a letter with no members yields 0.
	 */
	public int getLetterCount(int key){
		if(letterCountMap.get(key+"")==null){
			return 0;
		}else {
			return (Integer) letterCountMap.get(key+"");
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final GroupUser home = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.group_contact_expadapter2, null);
			viewHolder.contactsIcon = (CircleImageView) convertView
					.findViewById(R.id.contacts_icon);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.contactsName_tv);
			viewHolder.groupmember_name=(TextView)convertView
					.findViewById(R.id.groupmember_name);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.contactSort_tv);
			viewHolder.nicknane_tv = (TextView) convertView
					.findViewById(R.id.nicknane_tv);
			viewHolder.contacts_msg_textview123 = (TextView) convertView
					.findViewById(R.id.contacts_msg_textview123);
			viewHolder.contacts_msg = (ImageView) convertView
					.findViewById(R.id.contacts_msg);
			viewHolder.contacts_chat = (ImageView) convertView
					.findViewById(R.id.contacts_chat);
			viewHolder.contacts_phone = (ImageView) convertView
					.findViewById(R.id.contacts_phone);
			viewHolder.contacts_radioButton = (CheckBox) convertView
					.findViewById(R.id.contacts_radioButton);
			// The action icons and the checkbox are hidden once, when the row is inflated. Nothing
			// later shows them, so recycled rows keep them hidden.
			viewHolder.contacts_phone.setVisibility(View.GONE);
			viewHolder.contacts_msg.setVisibility(View.GONE);
			viewHolder.contacts_msg_textview123.setVisibility(View.GONE);
			viewHolder.contacts_chat.setVisibility(View.GONE);
			viewHolder.contacts_radioButton.setVisibility(View.GONE);

			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions below tList.size() are teachers. With 3 teachers, positions 0 to 2 take this
		// branch and position 3 is the first other member.
		if (tList.size() > 0 && position<=tList.size()-1) {
			// 老师分组，只在第一项显示分组标题
			if (position == 0) {
				// Only the first teacher row carries a header, and it shows the teacher count,
				// e.g. 班主任、老师(3人).
				viewHolder.tvLetter.setText("班主任、老师"+"("+tList.size()+"人"+")");
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);

			}

			if (home.getHeadMaster() == 1) {
				viewHolder.contacts_msg_textview123.setVisibility(View.VISIBLE);
				viewHolder.contacts_msg_textview123.setText("班主任");
				viewHolder.contacts_msg_textview123.setTextColor(Color
						.parseColor("#50A9D6"));
				viewHolder.contacts_msg_textview123
						.setBackgroundResource(R.drawable.contact_states2);
			} else {
				viewHolder.contacts_msg_textview123.setVisibility(View.GONE);
			}
			// The owner tag takes precedence over the subject tag. With neither, the tag is hidden
			// so that a recycled row does not keep an old one.
			if (home.getOpinionator() == 1) {
				viewHolder.nicknane_tv.setVisibility(View.VISIBLE);
				viewHolder.nicknane_tv.setText("群主");
				viewHolder.nicknane_tv.setTextColor(Color.parseColor("#FDAD2A"));
				viewHolder.nicknane_tv
						.setBackgroundResource(R.drawable.contact_states1);
			} else if (!TextUtils.isEmpty(home.getSubject())) {
				viewHolder.nicknane_tv.setVisibility(View.VISIBLE);
				viewHolder.nicknane_tv.setText(home.getSubject());
				viewHolder.nicknane_tv
						.setBackgroundResource(R.drawable.contact_states);
			} else {
				viewHolder.nicknane_tv.setVisibility(View.GONE);
			}
			String imgUrl = home.getAvatarThumb();
		    UiUtil.loadCircleAvatar(mContext, home.getName(), imgUrl, viewHolder.groupmember_name, viewHolder.contactsIcon, true);
		} else {
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// A header appears only on the first row of its letter. If rows 5 and 6 both sort
			// under B, getPositionForSection(66) returns 5, so row 5 shows B(2人) using
			// getLetterCount and row 6 hides its header.
			if(position == getPositionForSection(section)){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(home.getSortLetters()+"("+getLetterCount(section)+"人"+")");
			}else{
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			// Teacher-only tags are cleared here because this view may have been recycled from a
			// teacher row.
			viewHolder.contacts_msg_textview123.setVisibility(View.GONE);
			viewHolder.nicknane_tv.setVisibility(View.GONE);

			String imgUrl = home.getAvatarThumb();
		    UiUtil.loadCircleAvatar(mContext, home.getName(), imgUrl, viewHolder.groupmember_name, viewHolder.contactsIcon, true);
		}
		
		int type = home.getType();

		// Only members of type 2 with a non-empty group card show it after the name, as
		// name(card).
		if(!TextUtils.isEmpty(home.getGroupCard())&&type==2){
			viewHolder.tvTitle.setText(home.getName()+"("+home.getGroupCard()+")");
		}else{
			viewHolder.tvTitle.setText(home.getName());
		}

		return convertView;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the row's first sort letter as its section. It returns -1
		// when the list is empty or the row has no sort letter.
		if(list!=null&&list.size()>0){
			if(!TextUtils.isEmpty(list.get(position).getSortLetters()))return list.get(position)
					.getSortLetters().charAt(0);
			else return -1;
		}else{
			return -1;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	@Override
	public int getPositionForSection(int section) {
		// The search starts after the teacher rows, so teachers are never section heads. When
		// tList is empty, the search starts at the first row.
		if(tList!=null){
			for (int i = tList.size(); i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				if(!TextUtils.isEmpty(sortStr)){
					// The sort letter is uppercased before the comparison, so the section matches
					// only when it is the code of an uppercase character.
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}	
			}
		}
		
		// Returned when no non-teacher row has that letter. getView's comparison never equals -1
		// for a real position, so such a row shows no header.
		return -1;
	}
	
	/** 按首字母的ascii值统计人数 **/
	public void initLetterCount(List<GroupUser> list){
		 // Rows with an empty sort letter are skipped. Every other row adds one to the count for
		 // its uppercased first letter, so rows sorting under "b" and "B" give key "66" the value
		 // 2.
		 if(list!=null&&list.size()>0){
	            for(int i=0;i<list.size();i++){
	            	String sortStr = list.get(i).getSortLetters();
	            	if(!TextUtils.isEmpty(sortStr)){
	            		char firstChar=sortStr.toUpperCase().charAt(0);
	    				if(letterCountMap.get((int) firstChar+"") ==null){
	    					letterCountMap.put((int) firstChar+"",1);;
	    				}else{
	    					letterCountMap.put((int) firstChar+"",(Integer)letterCountMap.get((int) firstChar+"")+1);
	    				}
	            	}

	            }
	        }
	}

	/**
	 * Replaces all rows with the given list and recounts letters over the whole of it. tList is
	 * kept, so the first tList.size() positions are still drawn as teachers.
	 */
	public void updateListView(List<GroupUser> list) {
		this.list = list;
		letterCountMap.clear();
		initLetterCount(list);
		notifyDataSetChanged();
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSections()
	 */
	@Override
	public Object[] getSections() {
		// No section labels are supplied, because sections here are character codes rather than
		// indexes into an array.
		return null;
	}

	/**
	 * Cached in the inflated view's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircleImageView contactsIcon;// 联系人头像
		TextView tvTitle;// 联系人名称
		TextView tvLetter;// 联系人名称分类字母索引
		TextView nicknane_tv;// 角色名称
		TextView contacts_msg_textview123;
		TextView groupmember_name;
		ImageView contacts_msg;
		ImageView contacts_chat;
		ImageView contacts_phone;
		CheckBox contacts_radioButton;
	}

}
