/*
 * Shows local image files in a grid, one fixed-size square cell per Image. It works on the
 * caller's list, so cells added to that list through the base class or by the caller appear after
 * a refresh. Each bind decodes the file at getFilePath into a bitmap.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.teltaren.xxt.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表页选中的图片（本地文件）的格子。
 */
public class ImageGridAdapter extends BaseListAdapter<Image> {

	private final Context context;

	public ImageGridAdapter(Context context, List<Image> images) {
		this.context = context;
		// Written straight into the base class field, so the base works on the caller's list.
		this.items = images;
	}

	/** 先空着，图片用 addAll 加 */
	public ImageGridAdapter(Context context) {
		this(context, new ArrayList<Image>());
	}

	/** 按 columns 列排在 grid 里 */
	public ImageGridAdapter(Context context, List<Image> images, GridView grid, int columns) {
		// Sets the grid's column count only; attaching this adapter to the grid is left to the
		// caller.
		this(context, images);
		grid.setNumColumns(columns);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		// A new cell is 200 by 200 pixels and center-cropped; recycled cells keep these settings.
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(200, 200));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
		// cell empty.
		image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getFilePath()));
		return image;
	}
}
