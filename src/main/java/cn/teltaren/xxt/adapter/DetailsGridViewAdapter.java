/*
 * Binds a list of Image items to grid cells. Each cell shows the item's thumbnail through the
 * shared Universal Image Loader instance. Tapping a cell opens the image pager activity with the
 * original URL of every item and the tapped position as the starting index.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import core.app.base.util.image.ImageOptions;

import cn.teltaren.xxt.bean.Image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.teltaren.xxt.R;

public class DetailsGridViewAdapter extends XXTWrapBaseAdapter<Image> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Activity context;


    public DetailsGridViewAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        options = ImageOptions.defaultOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeworkHolder holder = null;
        // A null convertView means there is no recycled cell, so the row is inflated and its
        // ImageView is cached in a holder stored as the view tag. Later binds then skip
        // findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.details_gridview_item, null);
            holder = new HomeworkHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.details_image);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkHolder) convertView.getTag();
        }
        Image item = getItem(position);
        imageLoader.displayImage(item.getThumb(), holder.imageView, options);
        // The listener is replaced on every bind, so a recycled view opens the pager at the
        // position it shows now, not the one it was first built for.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL array is rebuilt on each click from the list as it is at that moment. It
                // is sized by getCount() and filled by walking getList(), which relies on both
                // describing the same items.
                String[] urls = new String[getCount()];
                int i = 0;
                for (Image image : getList()) {
                    urls[i] = image.getOriginal();
                    i++;
                }
                ActivityNavigator.startActivityWithExtrasAndFlags(context, ActivityNames.imagePagerActivity, "image_index",
                    position, "image_urls", urls);
            }
        });
        return convertView;
    }

    static class HomeworkHolder {
        ImageView imageView;
    }
}
