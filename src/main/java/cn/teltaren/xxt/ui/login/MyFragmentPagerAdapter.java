/*
 * Supplies a fixed set of two pager pages, each a PageFragment built from a one-based page number
 * and titled from the caller's list.
 */
package cn.teltaren.xxt.ui.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 适配器
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this fixed value, so mTitles needs at least two entries or getPageTitle
     * fails on the second page.
     */
    private final int viewSize = 2;
    private List<String> mTitles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<String> mTitles) {
        super(fm);
        this.mTitles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return viewSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
