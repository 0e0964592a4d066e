/*
 * Lists ContactsInformation entries, each with a name and a circular avatar loaded through the
 * Volley image loader obtained from RequestManager. setContacts replaces the backing list,
 * substituting an empty list for null, and notifies the view. getCount, getItem and getView all
 * read that list, and it starts out null, so setContacts must run before the adapter is asked for
 * rows. An avatar is requested only when its thumbnail is non-empty and passes
 * ToastUtil2.isValidUrl.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsInfoAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ContactsInformation> contacts;
	private int spacing;
	
	
	protected ImageLoader imageLoader = RequestManager.getImageLoader();
	private RelativeLayout.LayoutParams layoutParams;
	private int selectedIndex;
	
	

	public ContactsInfoAdapter(Context context) {
		super();
		
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	
		
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setEditable(boolean flag) {
		
	}


	/**
	 * Null becomes an empty list so later calls to getCount have a list to read. A non-null
	 * argument is kept by reference, so later changes to it show up here.
	 */
	public void setContacts(List<ContactsInformation> contacts) {
		if(null != contacts){
			this.contacts = contacts;
		}else {
			this.contacts = new ArrayList<ContactsInformation>();
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsInfoViewHolder holder = null;
		
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.contactsinfo_item, null);
			holder = new ContactsInfoViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ContactsInfoViewHolder) convertView.getTag();
		}
		// Both child views are looked up again on every bind, for new and recycled rows alike.
		holder.nameView = (TextView) convertView.findViewById(R.id.contacts_info_item_text_id);
		holder.avatarView = (CircleImageView) convertView.findViewById(R.id.contacts_info_item_image_id);
		
		holder.nameView.setText(contacts.get(position).getName());
		// The avatar is set only for a non-empty, valid url; otherwise the row's avatar is cleared.
		if(!StringUtil.isEmpty(contacts.get(position).getAvatarThumb()) && ToastUtil2.isValidUrl(contacts.get(position).getAvatarThumb())) {
			holder.avatarView.setImageUrl(contacts.get(position).getAvatarThumb(), imageLoader);
		} else {
			// This is needed because convertView may be a recycled row still showing another
			// contact's avatar.
			holder.avatarView.setImageUrl(null, imageLoader);
		}
		
		return convertView;
		
	}



	public final class ContactsInfoViewHolder {
		CircleImageView avatarView;
		TextView nameView;
	}

	

}
