/*
 * Binds ClassAlbum items into grid cells, reusing each cell's views through a ViewHolder kept as
 * the view tag. Each cell's cover height is derived from the width given to the constructor, and
 * the cover is loaded asynchronously with an empty and an error drawable.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageLoader2;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.ClassAlbum;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.view.AlwaysMarqueeTextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GridViewAdapter extends XXTWrapBaseAdapter<ClassAlbum> {
	private Context context;
	private int width;
	private LinearLayout.LayoutParams linearParams;

	public GridViewAdapter(Context context, ClassAlbumActivity activity,
			int width) {
		this.context = context;
		this.width = width;
		// Initializes the shared Universal Image Loader singleton with its default configuration
		// each time an adapter is built.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myclass_gridview_item, null);
			holder = new ViewHolder();
			holder.study_icon = (ImageView) convertView.findViewById(R.id.study_icon);
			holder.study_name = (AlwaysMarqueeTextView) convertView.findViewById(R.id.study_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassAlbum album = getItem(position);
		// Half of the given width minus 16, with integer division; for example a width of 720
		// gives (720 - 16) / 2 = 352.
		int iconSize = (width - 16) / 2;

		// Only the height is overwritten; the width stays as the item layout declares it. The cast
		// assumes the icon's parent is a LinearLayout.
		linearParams = (LinearLayout.LayoutParams) holder.study_icon.getLayoutParams();
		linearParams.height = iconSize;
		holder.study_icon.setLayoutParams(linearParams);

		ImageLoader2.loadImageOrPlaceholder(context, album.getCover(), holder.study_icon, R.drawable.album_empty, R.drawable.album_error);// 异步加载图片
		holder.study_name.setText(album.getName());
		return convertView;
	}

	public static class ViewHolder {
		ImageView study_icon;
		AlwaysMarqueeTextView study_name;
	}
}
