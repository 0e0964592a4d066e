/*
 * Feeds the home banner carousel from the adapter's own list of ads. setData replaces that list,
 * and every position becomes a full-size ImageView whose picture Universal Image Loader fetches
 * from the ad's image URL. setData does not notify the view, so the caller must do that after
 * changing the data.
 */
package cn.teltaren.xxt.adapter.gallery;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.teltaren.xxt.bean.GuangGaoBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：每项一张广告图（adImage）。
 */
public class GalleryAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * The adapter owns this list; setData copies entries into it, so later changes to the caller's
	 * list are not seen here.
	 */
	private final List<GuangGaoBean> items = new ArrayList<GuangGaoBean>();

	/** @param fragment 显示轮播的首页 */
	public GalleryAdapter(Activity activity, Fragment fragment) {
		this.activity = activity;
	}

	public void setData(List<GuangGaoBean> data) {
		// Clearing first makes setData a full replacement, so an empty list empties the carousel.
		items.clear();
		items.addAll(data);
	}

	/**
	 * Returns the live list rather than a copy, so changing it changes what getCount and getView
	 * report.
	 */
	public List<GuangGaoBean> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs follow the order of the list and shift after
		// setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to ImageView because this adapter only ever creates
		// ImageViews.
		ImageView imageView = convertView == null ? new ImageView(activity) : (ImageView) convertView;
		// The layout params are set on every call, so a recycled view also fills the gallery cell.
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(items.get(position).getAdImage(), imageView);
		return imageView;
	}
}
