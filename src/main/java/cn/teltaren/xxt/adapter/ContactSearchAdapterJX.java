/*
 * Renders contact search results as rows from group_contact_expadapter, showing each contact's
 * name, check state and student name. Student names are visible only for type 2 contacts. Avatars
 * load through the shared ImageLoader only for non-blank http URLs; otherwise the icon falls back
 * to the default face. The checkbox mirrors each ContactsInformation's isCheck flag and cannot be
 * toggled from the row.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.text2.TextHelper;
import app.ui.UiUtil;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

public class ContactSearchAdapterJX extends XXTWrapBaseAdapter<ContactsInformation>{
	private Context mActivity;
	private LayoutInflater inflater;
	
	private int userType;
	
	private DisplayImageOptions groupOptions;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Handler mmhandler;
	
	public ContactSearchAdapterJX(Context context,Handler mmhandler,final int type) {
		inflater = LayoutInflater.from(context);
		this.mActivity =context;
		this.mmhandler = mmhandler;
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
		this.userType=type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactsInformation contactsMember = getItem(position);
		View view;
		ViewHolder holder;
		// The holder is rebuilt on every call and never stored, so recycled rows repeat the view
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.group_contact_expadapter, parent, false);
			holder.contactsIcon = (CircleImageView) view.findViewById(R.id.contacts_icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.contactsName_tv);
			holder.contactsStuName_tv = (TextView) view.findViewById(R.id.contactsStuName_tv);
			holder.contacts_radioButton = (CheckBox) view.findViewById(R.id.contacts_radioButton);
		} else {
			holder = new ViewHolder();
			view = convertView;
			holder.contactsIcon = (CircleImageView) view.findViewById(R.id.contacts_icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.contactsName_tv);
			holder.contactsStuName_tv = (TextView) view.findViewById(R.id.contactsStuName_tv);
			holder.contacts_radioButton = (CheckBox) view.findViewById(R.id.contacts_radioButton);
		}
		// The checkbox is display-only, so the row keeps touches and focus.
		holder.contacts_radioButton.setClickable(false);
		holder.contacts_radioButton.setFocusable(false);
		
		if(contactsMember.isCheck()){
			holder.contacts_radioButton.setChecked(true);
		}else{
			holder.contacts_radioButton.setChecked(false);
		}
	 holder.tvTitle.setText(contactsMember.getName());
	   // Type 2 shows the student name in parentheses, e.g. "Li" gives "(Li)". Other types still
	   // get the text but the view is hidden.
	   if ( contactsMember.getType() == 2) {
	    	holder.contactsStuName_tv.setText("("+contactsMember.getStuName() + ")");
	    	holder.contactsStuName_tv.setVisibility(View.VISIBLE);
		}else {
			holder.contactsStuName_tv.setText(contactsMember.getStuName() );
			holder.contactsStuName_tv.setVisibility(View.GONE);
		}
		
		String url = contactsMember.getAvatarThumb();
		// Only non-blank http URLs are loaded. Otherwise the icon is reset to the default face.
		if(!TextHelper.isBlank(url) && UiUtil.isHttpUrl(url) ){			
			// The person_face_img options show the default face while loading, on failure and for
			// empty URIs.
			imageLoader.displayImage(url, holder.contactsIcon, options);			
		}else{
			// Cancelling first stops a load started while this recycled view showed another
			// contact from later replacing the default face.
			imageLoader.cancelDisplayTask(holder.contactsIcon);
			holder.contactsIcon.setImageResource(R.drawable.person_face_img);
		}
	 return view;
}
	
	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}
	
	
	private class ViewHolder {
		TextView tvTitle;
		TextView contactsStuName_tv;
		CircleImageView contactsIcon;
		CheckBox contacts_radioButton;
	}





}
