/*
 * Serves pages from the fragment list passed to the constructor, which replaces the empty list the
 * field starts with; the list is kept by reference.
 */
package cn.teltaren.xxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTaskAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments =new ArrayList<Fragment>();

	public FragmentTaskAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * Returns the position unchanged.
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
		// Equals the list size, which gives zero for an empty list.
		return fragments.size()>0?fragments.size():0;
	}

}
