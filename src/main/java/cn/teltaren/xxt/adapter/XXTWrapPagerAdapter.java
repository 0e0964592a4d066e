/*
 * Builds ViewPager pages from a data list. Each page is made by the subclass's newView, added to
 * the container when the pager asks for it and removed when it is destroyed. The page view itself
 * is the key object for the pager.
 */
package cn.teltaren.xxt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 按数据列表建页的 PagerAdapter：每页由子类的 newView(position) 建出，页数即 mData 的大小。
 */
public abstract class XXTWrapPagerAdapter<T> extends PagerAdapter {

	protected List<T> mData;

	public XXTWrapPagerAdapter(List<T> data) {
		mData = data;
	}

	public List<T> getList() {
		return mData;
	}

	/** 建第 position 页的 View。 */
	public abstract View newView(int position);

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = newView(position);
		// The pager needs the view in the container before instantiateItem returns.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view, so it can be cast and removed directly.
		container.removeView((View) object);
	}
}
