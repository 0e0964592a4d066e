/*
 * Shows local picture paths in a GridView and loads bitmaps through NativeImageLoader. Entries can
 * be deleted in place. A long press reveals an image's delete mark, and tapping the mark removes
 * that path and refreshes the grid. Tapping the image opens the image pager with every path. The
 * list passed in is kept by reference, so removals here change the caller's list too.
 */
package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.pic.NativeImageLoader;

import java.util.List;

/**
 * 动态图片适配
 */
@SuppressLint("NewApi")
public class DymicImageAdapter extends BaseAdapter {
    private List<String> picFileList;
    private LayoutInflater inflater;
    private GridView gridView;
    private Context mContext;
    private Point mPoint = new Point(70, 70);

    public DymicImageAdapter(Context context, List<String> pic, GridView gridView) {
        picFileList = pic;
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return picFileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path. Code that needs the path must read
        // picFileList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dymic_image_adapter, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.dymic_image);
            holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = picFileList.get(position);
        // An empty or null path only shows a toast. The recycled view keeps whatever image,
        // listeners and mark visibility it had before.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(mContext, "当前图片路径不存在!");
        } else {
            // The path is stored as the ImageView tag so the asynchronous callback can find the
            // view still showing this path. If the cell was recycled for another path,
            // findViewWithTag no longer matches it and the bitmap is not applied.
            holder.imageView.setTag(path);
            // A non-null return is applied immediately below. The callback handles a bitmap that
            // arrives later, and it looks the view up in gridView by its path tag.
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null, new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
                    if (bitmap != null && mImageView != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            }
            final ImageView mark = holder.deleteMark;
            // Returning true consumes the long press, so the click listener does not also fire and
            // open the pager.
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
                    String[] urls = new String[picFileList.size()];
                    int i = 0;
                    for (String picPath : picFileList) {
                        urls[i] = picPath;
                        i++;
                    }
                    // The cast requires the context given to the constructor to be an Activity.
                    ActivityNavigator.startActivityWithExtrasAndFlags((Activity) mContext, ActivityNames.imagePagerActivity, "image_index",
                        position, "image_urls", urls);
                }
            });
            holder.deleteMark.setTag(position + "");
            holder.deleteMark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time. notifyDataSetChanged rebinds
                    // the visible cells, so the remaining listeners capture their new positions.
                    // For example, deleting index 1 of three paths makes the old index 2 rebind as
                    // index 1.
                    picFileList.remove(position);
                    notifyDataSetChanged();
                }
            });

            // Every bind hides the mark. After any data change, including a deletion, all delete
            // marks go hidden again until the next long press.
            holder.deleteMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView deleteMark;
    }
}
