/*
 * Shows a grid of remote images, one per URL in the array, each in a fixed square cell. Cells are
 * NetworkImageView instances created in code, without a layout file. Loading goes through the
 * shared Volley ImageLoader from RequestManager.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.teltaren.ssp.util.RequestManager;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 成长相册九宫格：每格显示一张缩略图地址的图片。
 */
public class GrowingPhotoGridAdapter extends BaseAdapter {

	/**
	 * Cell count and order follow this array exactly; a null array fails in getCount.
	 */
	private final String[] imageUrls;
	private final Context context;

	public GrowingPhotoGridAdapter(String[] imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView image = (NetworkImageView) convertView;
		// Size and layout params are set only on a new cell; a recycled cell keeps the ones it
		// already has.
		if (image == null) {
			image = new NetworkImageView(context);
			// 72 dp converted to pixels, e.g. density 2.0 gives a 144 by 144 pixel cell.
			int size = (int) (context.getResources().getDisplayMetrics().density * 72);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Runs on every bind, so a recycled cell switches to this position's URL.
		image.setImageUrl(imageUrls[position], RequestManager.getImageLoader());
		return image;
	}
}
