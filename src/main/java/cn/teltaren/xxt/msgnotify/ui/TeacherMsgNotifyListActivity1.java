/*
 * Hosts the teacher's notification lists as two tabs, received and sent, each a
 * TeacherMsgNotifyFragment built with 1 or 2 in the order of array_title. findWidgets binds the
 * TabLayout and ViewPager, and initComponent then builds the fragments and adapter, so the views
 * must be found first. Leaving by the title back button or the hardware back key cancels pending
 * notification requests.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import app.ui.dialog.ProgressDialogHelper;

import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.ui.fragment.TeacherMsgNotifyFragment;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;

import cn.teltaren.xxt.R;

/**
 * 教师通知列表（已收、已发）
 */
public class TeacherMsgNotifyListActivity1 extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles are matched by index to the fragments list: index 0 gets the fragment built with 1,
     * index 1 the one built with 2.
     */
    private String[] array_title = {"已收通知", "已发通知"};


    @Override
    protected int getLayout() {
        return R.layout.teacher_msg_notify_list1;
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    private void initFragments() {
        fragments.add(new TeacherMsgNotifyFragment(1));
        fragments.add(new TeacherMsgNotifyFragment(2));
        tabLayout.setupWithViewPager(viewPager);
        MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,array_title);
        viewPager.setAdapter(fragmentPagerAdapter);

    }

    private void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout_notify);
        viewPager = (ViewPager) findView(R.id.viewPager_notify);
    }

    @Override
    protected void initComponent() {
        normalTitleBar("通知");
        initFragments();
    }

    @Override
    public void back(View view) {
        MsgNotifyRequestApi.getInstance().CancelRequest(this);
        super.back(view);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back key-up, not auto-repeats, cancels requests and closes any progress
        // dialog; the event still goes on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            MsgNotifyRequestApi.getInstance().CancelRequest(this);
            ProgressDialogHelper.dismissProgress();
        }
        return super.onKeyUp(keyCode, event);
    }
}
