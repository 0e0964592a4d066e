/*
 * Fills a Gallery with square photo thumbnails, loaded through ImageLoader2 from each MorePhoto's
 * thumb address. The ImageView is stored as the row's tag so recycled cells skip the lookup.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import app.image.ImageLoader2;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.MorePhoto;

/**
 * 照片详情页底部的缩略图条：每格是边长为屏幕宽度四分之一减 20 像素的方形缩略图。
 */
public class PhotoGalleryAdapter extends XXTWrapBaseAdapter<MorePhoto> {

	private final Activity mActivity;

	public PhotoGalleryAdapter(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumb;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.class_item, null);
			// A quarter of the screen width minus 20 pixels, e.g. a 1080 pixel wide screen gives
			// 250 by 250.
			int size = mActivity.getResources().getDisplayMetrics().widthPixels / 4 - 20;
			// Gallery needs its own LayoutParams type, which is why they are set here rather than
			// taken from the layout file.
			convertView.setLayoutParams(new Gallery.LayoutParams(size, size));
			thumb = (ImageView) convertView.findViewById(R.id.class_ItemImage);
			convertView.setTag(thumb);
		} else {
			thumb = (ImageView) convertView.getTag();
		}
		MorePhoto photo = getItem(position);
		ImageLoader2.loadAlbumImage(mActivity, photo.getThumb(), thumb);
		return convertView;
	}
}
