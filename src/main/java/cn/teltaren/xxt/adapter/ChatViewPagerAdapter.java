/*
 * Pages the emoji picker by handing ViewPager prebuilt GridViews. Each page's key object is the
 * view itself: it is added to the container when shown and removed when the pager drops it.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 表情面板的 ViewPager 适配器：每页是一个已建好的 GridView。
 */
public class ChatViewPagerAdapter extends PagerAdapter {

	private final List<GridView> mViews;

	public ChatViewPagerAdapter(Context context, List<GridView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The GridView must not already have a parent, or addView throws; removal in destroyItem
		// keeps that true when a page comes back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
