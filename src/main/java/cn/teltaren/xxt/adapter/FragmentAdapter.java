/*
 * Pages a ViewPager through a caller-supplied list of fragments, kept by reference, so the page
 * count and order are those of that list.
 */
package cn.teltaren.xxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * Identity mapping: the position is returned unchanged.
	 */
	public int getRealPosition(int position) {
		return position;
	}
	//返回指定位置的Fragment
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	//返回Fragment的数量
	@Override
	public int getCount() {
		return fragments.size();
	}

}
