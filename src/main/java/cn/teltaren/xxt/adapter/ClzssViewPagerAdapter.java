/*
 * Feeds a ViewPager from a fixed pool of ImageViews that pages reuse in a cycle: page n uses
 * images[n % pool size]. Each page built by instantiateItem loads that photo's original URL
 * through the shared ImageLoader. It tags the view with the photo id and position, and its click
 * listener reads that tag to open PhotoDetailsActivity. destroyItem removes the pooled view at the
 * same modulo index. The constructor initializes the global ImageLoader with a default
 * configuration before any page is built.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.navigation.IntentHelper;

import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.bean.PhotosItem;
import cn.teltaren.xxt.ui.PhotoDetailsActivity;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClzssViewPagerAdapter extends PagerAdapter {
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Page n shows in images[n % size]; with a pool of 3, page 4 reuses view 1, so the pool is
	 * shared across pages.
	 */
	private ArrayList<ImageView> images;			// 显示的图片是引用
	List<Photos> mmpicturebeanlist;				// 所有下载好后的图片信息
	private DisplayImageOptions options;			// 图片加载参数
	private ImageLoader mmimageLoader = ImageLoader.getInstance();
	private Long dt;
	PhotosItem mPhotosItem;

	public ClzssViewPagerAdapter(Activity mContext, ArrayList<ImageView> images, List<Photos> mmpicturebeanlist, Long dt, PhotosItem mPhotosItem) {
		this.images = images;
		this.mContext = mContext;
		inflater = mContext.getLayoutInflater();
		this.mmpicturebeanlist = mmpicturebeanlist;
		options = ImageUtil.getDisplayImageOptions();
		// Initializes the process-wide ImageLoader singleton, not a per-adapter instance.
		mmimageLoader.init(ImageLoaderConfiguration.createDefault(this.mContext));
		this.dt = dt;
		this.mPhotosItem = mPhotosItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Uses the same position-to-view mapping as instantiateItem, so the view removed is the
		// one that page added.
		container.removeView(images.get(position % images.size()));
	}

	@Override
	public int getCount() {
		// With a null list the pager reports Integer.MAX_VALUE pages.
		return mmpicturebeanlist != null ? mmpicturebeanlist.size() : Integer.MAX_VALUE;
	}
	
	public Collection<Photos> getPictureBeans() {
		return mmpicturebeanlist;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Any exception while adding, loading or tagging is swallowed; the click listener is still
		// set and the view is still returned.
		try{
			container.addView(images.get(position % images.size()), 0);
			mmimageLoader.displayImage(mmpicturebeanlist.get(position).getOriginal(),images.get(position % images.size()), options);
			// The tag stores {photo id, page position} as longs; the click listener reads it back
			// instead of capturing the position.
			images.get(position % images.size()).setTag(new long[]{mmpicturebeanlist.get(position).getId(),position});
			images.get(position % images.size()).setScaleType(ImageView.ScaleType.CENTER_CROP);
			
		}catch(Exception e){
			
		}
		images.get(position % images.size()).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				long[] tags = (long[])v.getTag();
				Bundle bundle = new Bundle();
				bundle.putLong("id", tags[0]);
				// Converts the long position back to int through its decimal text, e.g. 5L gives
				// "5" and then 5.
				bundle.putInt("position", Integer.parseInt(Long.toString(tags[1])));
				bundle.putInt("type", 1);
				bundle.putLong("dt", dt);
				bundle.putSerializable("photoitem", mPhotosItem);
			
				IntentHelper.startActivityWithBundleFromContext(mContext, PhotoDetailsActivity.class, bundle);
			}
		});
		// The returned view is the page key; isViewFromObject matches it by identity.
		return images.get(position % images.size());
	}



	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
