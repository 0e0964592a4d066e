/*
 * Pages through a list of photos, inflating one image page per position and loading its original
 * URL with Universal Image Loader. A tap increments a static counter, sends message 1 to the
 * handler and opens the image pager activity with every original URL and the tapped index. A long
 * press sends message 5 when the user type is 1, and otherwise message 6 carrying the photo.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.MorePhoto;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PhotoViewPagerAdapter extends PagerAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity mContext;
	/**
	 * Static, so the count is shared by every instance of this adapter.
	 */
	public static int number = 1;
	private List<MorePhoto> list;
	private DisplayImageOptions pictureOptions;
	private LayoutInflater inflater;
    private Handler handler;

	public PhotoViewPagerAdapter(Activity mContext, List<MorePhoto> photo_urls, Handler handler) {
		this.mContext = mContext;
        this.handler = handler;
		inflater = mContext.getLayoutInflater();
		pictureOptions = ImageUtil.getDisplayImageOptions();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		list = photo_urls;
	}

	private void imageBrower(int position, String[] urls) {
		ActivityNavigator.startActivityWithExtrasAndFlags(mContext, ActivityNames.imagePagerActivity, "image_index", position, "image_urls",
						urls);
	}

	@Override
	public void destroyItem(ViewGroup container, final int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// An empty list reports no pages.
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.viewpager_image_item, container, false);
		// A page is filled and added to the container only for a position inside the list;
		// otherwise the inflated layout is returned without being added.
		if(null != list && list.size() > 0 && list.size() > position){
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.viewpager_image_icon);
			imageLoader.displayImage(list.get(position).getOriginal(), imageView, pictureOptions);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                        number++;
                        handler.sendEmptyMessage(1);
					// The URL array is rebuilt on each tap, so it reflects the list at that
					// moment.
					String[] mImageUrls1 = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						mImageUrls1[i] = list.get(i).getOriginal();
					}
					imageBrower(position, mImageUrls1);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Message msg = new Message();
                    // The activity passed in must be a BaseActivity, or this cast throws
                    // ClassCastException.
                    if (((BaseActivity) mContext).role.getUserType() == 1) {
                        msg.what = 5;
                    } else {
                        msg.what = 6;
                        msg.obj = list.get(position);
                    }
                    handler.sendMessage(msg);
                    return true;
                }
            });
			((ViewPager) container).addView(imageLayout, 0);
		}
		return imageLayout;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and recreate every page after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == object;
	}
}
