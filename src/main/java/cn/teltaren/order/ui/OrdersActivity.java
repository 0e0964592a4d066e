/*
 * Builds a tabbed order list: each of the four tabs holds a MyOrderFragment created with a status
 * filter, and the pages are placed in a ViewPager that is linked to the TabLayout. titles[i] and
 * status[i] are paired by index, so the first tab passes -1 and the others pass 1, 2 and 3.
 */
package cn.teltaren.order.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.teltaren.order.fragment.MyOrderFragment;
import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class OrdersActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void findWidgets() {
        tabLayout = (TabLayout) findView(R.id.tabLayout_notify);
        viewPager = (ViewPager) findView(R.id.viewPager_notify);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_orders;
    }

    @Override
    protected void initComponent() {
        title.setText("我的订单");
        String[] titles = new String[]{"全部", "待支付", "已完成", "已退订"};
        int[] status = new int[]{-1, 1, 2, 3};
        // The pager is set up only once; if this runs again while an adapter is attached, the
        // existing pages are kept.
        if (viewPager.getAdapter() == null) {
            ArrayList<Fragment> frags = new ArrayList<>();
            // The bound of 4 matches both arrays, so adding a tab means extending titles, status
            // and this loop together.
            for (int i = 0; i < 4; i++) {
                frags.add(MyOrderFragment.newInstance(status[i]));
            }
            MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), frags, titles);
            viewPager.setAdapter(myFragmentPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // A limit of 4 covers every page, so switching tabs does not destroy the fragments and
            // reload them.
            viewPager.setOffscreenPageLimit(4);
        }
    }
}
