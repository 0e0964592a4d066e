/*
 * Hosts two LeaveListFragment tabs, 未审批 and 历史记录, in a ViewPager and shows a count in the first
 * tab's title. The count comes from the "count" extra, is replaced by any Intent posted on the
 * default EventBus while this screen is registered, and goes back to the caller as the "count"
 * extra with RESULT_OK when the user leaves through back(v) or the system back key.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.ui.fragment.LeaveListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LeaveListActivity extends BaseActivity {

    public static final int TYPE_LEAVE_NOT_APPROVE = 1;
    public static final int TYPE_LEAVE_RECORD = 2;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int count; //左侧的小圆点数量

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles are matched to fragments by index, so index 0 must stay the TYPE_LEAVE_NOT_APPROVE
     * fragment added first in initFragments.
     */
    private String[] array_title = {"未审批","历史记录"};


    private void initFragments() {
        // Both fragments get the count as it is at creation; later changes from onEvent update
        // only the tab title.
        fragments.add(LeaveListFragment.newsInstance(TYPE_LEAVE_NOT_APPROVE,count));
        fragments.add(LeaveListFragment.newsInstance(TYPE_LEAVE_RECORD,count));

        tabLayout.setupWithViewPager(viewPager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,array_title);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void back(View v) {
        // The result is set before super.back so the caller receives the latest count, including
        // updates from onEvent.
        setResult(RESULT_OK,new Intent().putExtra("count",count));
        super.back(v);
    }

    @Override
    protected void findWidgets() {
        tabLayout = findView(R.id.tabLayout_notify);
        viewPager = findView(R.id.viewPager_notify);
    }

    @Override
    protected void getIntentData() {
        count = getIntent().getIntExtra("count",0);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_leave_list;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("请假信息");
        initFragments();
        //给未审批tab添加小圆点个数
        tabLayout.getTabAt(0).setText(String.format(getString(R.string.tab_left_title),count));
    }

    @Override
    protected void initListener() {
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Any Intent posted on the default EventBus lands here, and one without a "count" extra resets
     * the title to 0.
     */
    public void onEvent(Intent intent){
        count = intent.getIntExtra("count",0);
        // Tab 0 exists only after initFragments has wired the ViewPager into the TabLayout.
        tabLayout.getTabAt(0).setText(String.format(getString(R.string.tab_left_title),count));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK,new Intent().putExtra("count",count));
        super.onBackPressed();
    }
}
