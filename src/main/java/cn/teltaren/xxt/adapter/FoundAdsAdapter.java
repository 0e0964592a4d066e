/*
 * Supplies one ImageView per ad for a Gallery and loads each ad's thumbnail through the
 * ImageLoader singleton.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.teltaren.xxt.bean.FoundAdsBean;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发现页广告图片
 */
public class FoundAdsAdapter extends BaseAdapter {
	private Context context;
	private List<FoundAdsBean> adsList;

	public FoundAdsAdapter(Context context, List<FoundAdsBean> adsList) {
		this.context = context;
		this.adsList = adsList;
	}

	/**
	 * Replaces only the list reference. The Gallery sees a new count only after the adapter is
	 * notified.
	 */
	public void setCpList(List<FoundAdsBean> adsList) {
		this.adsList = adsList;
	}

	@Override
	public int getCount() {
		return adsList.size();
	}

	@Override
	public Object getItem(int position) {
		return adsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// Layout params are set on every bind so new and recycled views both fill the Gallery
		// cell.
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(adsList.get(position).getThumb(), imageView);
		return imageView;
	}
}
