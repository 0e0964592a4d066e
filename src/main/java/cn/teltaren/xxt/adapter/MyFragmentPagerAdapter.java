/*
 * Gives a ViewPager a fixed list of fragments with a title per page. Page count follows the
 * fragment list; titles are looked up by the same index.
 */
package cn.teltaren.xxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组 Fragment 页，每页有标题（供 TabLayout 显示）。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;
	private final String[] mTitles;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null array or one shorter than the fragment list gives null; e.g. with 3 fragments and
		// 2 titles, page 2 has no title.
		return mTitles != null && position < mTitles.length ? mTitles[position] : null;
	}
}
