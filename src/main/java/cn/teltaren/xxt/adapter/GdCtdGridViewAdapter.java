/*
 * Feeds a grid of contacts, each cell showing a circular avatar and a name, from the list passed
 * to setContacts. The last position is always drawn as an add button with the gd_ctd_phone_add_bg
 * image and the label 添加多人, whatever contact sits there. Earlier cells load the contact's avatar
 * thumbnail through the Universal Image Loader singleton. The list starts empty, so the grid shows
 * nothing until setContacts supplies entries.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GdCtdGridViewAdapter extends BaseAdapter 
{
	private Context context;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	private DisplayImageOptions displayOptions;
	
	private LayoutInflater inflater;	
	private List<ContactsInformation> contacts;
	
	public GdCtdGridViewAdapter(Context context) 
	{		
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		contacts = new ArrayList<ContactsInformation>();
		// person_face_img is shown while an image loads, when loading fails and when the uri is
		// empty. Loaded images are cached both in memory and on disc.
		this.displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.showImageOnFail(R.drawable.person_face_img)
		.showStubImage(R.drawable.person_face_img)
		.showImageForEmptyUri(R.drawable.person_face_img)
		.build(); 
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ContactsInformation contact = contacts.get(position);
		GdCtdViewHolder gdCtdHolder = null;
		if (convertView == null) 
		{
			gdCtdHolder = new GdCtdViewHolder();			
			convertView = inflater.inflate(R.layout.grid_view_ctd_phone_layout, null);
			gdCtdHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.groupmember_avatar);
			gdCtdHolder.nameView = (TextView) convertView.findViewById(R.id.groupmember_name);
			convertView.setTag(gdCtdHolder);
		} 
		else
		{
			gdCtdHolder = (GdCtdViewHolder) convertView.getTag();
		}
		// The name is set for every cell and then overwritten for the last one.
		gdCtdHolder.nameView.setText(contact.getName());
		
		// 最后一项显示为添加按钮
		if(position==getCount()-1){
			gdCtdHolder.avatarView.setImageResource(R.drawable.gd_ctd_phone_add_bg);
			gdCtdHolder.nameView.setText("添加多人");
		}else{
			if (!TextUtils.isEmpty(contact.getAvatarThumb())) {
				this.imageLoader.displayImage(contact.getAvatarThumb(),
						gdCtdHolder.avatarView, this.displayOptions);
			} else {
				// Without a thumbnail the loader is still called, with the fixed string "y", so a
				// recycled cell's image is replaced under the same displayOptions.
				this.imageLoader.displayImage("y", gdCtdHolder.avatarView,
						this.displayOptions);
			}
		}

		return convertView;
	}
	
	class GdCtdViewHolder 
	{
		public CircleImageView avatarView;
		public TextView nameView;
	}


	/**
	 * Null is ignored and the previous list is kept. notifyDataSetChanged isn't called here, so
	 * the caller must refresh the grid itself or set the list before attaching the adapter.
	 */
	public void setContacts(List<ContactsInformation> contacts) {
		if(null != contacts){
			this.contacts=contacts;
		}
		
	}

}
