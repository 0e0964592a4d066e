/*
 * Feeds a grid that shows picked image paths followed by one extra add cell, allowing up to
 * max_size images. Image cells load thumbnails through NativeImageLoader, show a delete mark on
 * long press, open a picture pager on tap and remove their path from the list when the mark is
 * tapped. The add cell shows a fixed icon and turns invisible once the limit is reached. The list
 * passed in is edited in place, and the grid is searched by tag to place bitmaps that load later.
 */
package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;

import common.app.base.util.log.AppLogger;

import app.text2.TextHelper;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.ui.pic.NativeImageLoader;

import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class ClassAlbumImageAdapter extends BaseAdapter {
	private List<String> imageFileList;
	private LayoutInflater inflater;
	private Context mContext;
	private GridView gridView;
	private Point mPoint = new Point(0, 0);
	private int max_size = 9;

	public ClassAlbumImageAdapter(Context mContext, List<String> mImageFile,
			GridView gridView, int max_size) {
		this.imageFileList = mImageFile;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.gridView = gridView;
		this.max_size = max_size;
	}

	@Override
	public int getCount() {
		// One more than the image count because the last position is the add cell, e.g. 3 paths
		// give 4 cells.
		return imageFileList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dymic_image_adapter, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.dymic_image);
			holder.deleteMark = (ImageView) convertView
					.findViewById(R.id.delete_markView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == imageFileList.size()) {
			holder.deleteMark.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(),
					R.drawable.homework_add_yes_pic_icon));
			// With max_size 9 the icon stays visible up to 8 images and turns invisible at 9,
			// still taking up its cell.
			if (imageFileList.size() < max_size) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			// Turning clicks off keeps listeners left from this view's earlier use as an image
			// cell from firing.
			holder.imageView.setLongClickable(false);
			holder.imageView.setClickable(false);
		} else {
			holder.imageView.setLongClickable(true);
			holder.imageView.setClickable(true);
			final String path = imageFileList.get(position);
			// The path tag lets the load callback find this ImageView in the grid; if the view has
			// since been rebound to another path, the lookup misses and the bitmap is not placed.
			holder.imageView.setTag(path);
			if (TextHelper.isBlank(path)) {
			} else {
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImage(path, mPoint,
								new NativeImageLoader.NativeImageCallBack() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {
										ImageView imageView = (ImageView) gridView
												.findViewWithTag(path);
										if (bitmap != null
												&& imageView != null) {
											imageView.setImageBitmap(bitmap);
										}
									}
								});
				// A non-null return is shown at once; otherwise a placeholder shows until the
				// callback delivers the bitmap.
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
				} else {
					holder.imageView
							.setImageResource(R.drawable.friends_sends_pictures_no);
				}
			}
			AppLogger.log(new Object[]{"ClassAlbumImageAdapter", "图片路径=="+ path });
			final ImageView mark = holder.deleteMark;
			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mark.setVisibility(View.VISIBLE);
					return true;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is copied to an array at tap time, so the pager receives the
					// current paths along with the tapped index.
					String[] images = new String[imageFileList.size()];
					int index = 0;
					Iterator<String> iterator = imageFileList.iterator();
					while (iterator.hasNext()) {
						images[index] = iterator.next();
						index++;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("image_index", position);
					bundle.putStringArray("image_urls", images);
					ActivityNavigator.startActivityForResultWithExtras((Activity) mContext, ActivityNames.picturePagerActivity, 111, bundle);
				}
			});
			holder.deleteMark.setTag(position + "");
			holder.deleteMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured when this cell was bound; removing it shifts
					// later paths down, and notifyDataSetChanged rebinds the grid.
					int pos = position;
					imageFileList.remove(pos);
					notifyDataSetChanged();
				}
			});
			// The mark is hidden on every bind, so it appears only after a long press and
			// disappears when the grid refreshes.
			holder.deleteMark.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		ImageView deleteMark;
	}

}
