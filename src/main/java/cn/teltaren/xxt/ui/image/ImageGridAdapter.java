/*
 * Adapter that feeds a grid of square ImageViews, one per URL, with ImageLoader filling each cell
 * asynchronously. Cells are recycled through convertView, so size and scale type are set only when
 * a cell is first created.
 */
package cn.teltaren.xxt.ui.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 动态图片的九宫格：按地址显示缩略图。
 */
public class ImageGridAdapter extends BaseAdapter {

	private final String[] urls;
	private final Context context;
	/** 每格的宽高（像素） */
	private final int cellSize;

	public ImageGridAdapter(String[] urls, Context context) {
		// The default cell is 200 px on each side.
		this(urls, context, 200);
	}

	public ImageGridAdapter(String[] urls, Context context, int cellSize) {
		this.urls = urls;
		this.context = context;
		this.cellSize = cellSize;
	}

	@Override
	public int getCount() {
		// urls must not be null; every method indexes the array directly.
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs on every bind, including recycled cells, so a reused view is pointed at its new
		// position's URL.
		ImageLoader.getInstance().displayImage(urls[position], image);
		return image;
	}
}
