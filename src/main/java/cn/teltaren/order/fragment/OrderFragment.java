/*
 * Hosts the order tabs: a ViewPager with one MyOrderFragment per title, linked to a TabLayout so
 * each tab shows its page.
 */
package cn.teltaren.order.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.teltaren.ssp.base.LifecycleFragment;
import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class OrderFragment extends LifecycleFragment<BaseViewModel> {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String[] tabTitleNames = {"全部", "待支付", "已完成","已退订"};
        // Paired by index with tabTitleNames; each value becomes that tab fragment's order type,
        // for example -1 for the first tab.
        int[] titleTypes = { -1,1,2,3};
        TabLayout tabLayout = this.findView(R.id.tabLayout_notify);
        ViewPager viewPager = this.findView(R.id.viewPager_notify);
        // Pages are built only when no adapter is set yet, so a second initView on the same view
        // keeps the existing fragments.
        if (viewPager.getAdapter() == null) {
            ArrayList<Fragment> tabContents = new ArrayList<>();
            for (int i = 0; i < tabTitleNames.length; i++) {
                tabContents.add(MyOrderFragment.newInstance(titleTypes[i]));
            }
            MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getFragmentManager(), tabContents, tabTitleNames);

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // A limit of 4 covers the three neighbours of any of the four tabs, so pages are kept
            // alive after their first creation.
            viewPager.setOffscreenPageLimit(4);

        }

    }
}
