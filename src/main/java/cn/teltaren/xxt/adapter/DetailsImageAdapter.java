/*
 * Shows a list of Image items as thumbnails in the dymic_image_adapter cell layout through the
 * Universal Image Loader singleton. A tap opens the image pager with all original URLs and the
 * tapped index.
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

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailsImageAdapter extends XXTWrapBaseAdapter<Image> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Activity context;


    public DetailsImageAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        options = ImageOptions.defaultOptions();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeworkHolder holder = null;
        // Only a fresh inflate builds a holder. Recycled views reuse the one saved in their tag,
        // so the ImageView lookup runs once per cell view.
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.dymic_image_adapter, null);
            holder = new HomeworkHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.dymic_image);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkHolder) convertView.getTag();
        }
        Image item = getItem(position);
        imageLoader.displayImage(item.getThumb(), holder.imageView, options);
        // The click listener is set on each bind. This keeps the captured final position in step
        // with the item the recycled view now displays.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Original URLs are collected in list order, so index n in the array matches
                // getItem(n). That lets "image_index" point the pager at the tapped picture.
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
