/*
 * Binds Privilege items into list rows and shows at most the first three, each with a title, an
 * icon and an overlay marker. getView reuses rows through a ViewHolder stored in the view tag. It
 * then uses getIsEnable to pick both the icon URL and the overlay's visibility, and passes the URL
 * to ImageLoader2 together with the activity.
 */
package cn.teltaren.xxt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Privilege;
import cn.teltaren.xxt.ui.BaseActivity;

public class PrivilegeAdapter extends XXTWrapBaseAdapter<Privilege> {
	private BaseActivity activity;

	public PrivilegeAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// Caps the row count at three: five items give 3 rows, two items give 2.
		if(super.getCount() <= 3){
			return super.getCount();
		}else{
			return 3;
		}
	}

	public static class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView over;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_privilege, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_cp_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_cp_title);
			holder.over = (ImageView) convertView.findViewById(R.id.iv_date_over);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Privilege data = getItem(position);
		int isEnable = data.getIsEnable();
		holder.title.setText(data.getCpTitle());
		// If getIsEnable is not 0, 1 or 2, url stays empty and the overlay keeps whatever
		// visibility the recycled row had last.
		String url = "";
		if (isEnable == 0) {
			holder.over.setVisibility(View.GONE);
			url = data.getDisableCpIcon();
		} else if (isEnable == 1){
			holder.over.setVisibility(View.GONE);
			url = data.getCpIcon();
		}else if(isEnable == 2){
			holder.over.setVisibility(View.VISIBLE);
			url = data.getDisableCpIcon();
		}

		ImageLoader2.loadAlbumImage(activity, url, holder.icon);
		return convertView;
	}

}
