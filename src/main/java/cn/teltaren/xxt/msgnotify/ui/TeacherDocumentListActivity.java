/*
 * Shows a list of earlier notices as tabbed DocumentFragment pages. User type 1 gets two tabs,
 * fragments of types 1 and 2, with the TabLayout linked to the pager. Every other user gets a
 * single type-1 fragment and the tab bar is hidden. initFragments needs tabLayout and viewPager,
 * which initView sets, so the views must be found before it runs.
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
import cn.teltaren.xxt.msgnotify.ui.fragment.DocumentFragment;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;

import cn.teltaren.xxt.R;

public class TeacherDocumentListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Fragments are appended rather than replaced, so each call to initFragments adds another set.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void initFragments() {
        String[] tabs;
        if (role.getUserType() == 1) {
            tabs = new String[]{"疫情通知", "我发送的"};
            fragments.add(new DocumentFragment(1));
            fragments.add(new DocumentFragment(2));

            tabLayout.setupWithViewPager(viewPager);
            MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabs);
            viewPager.setAdapter(adapter);
        } else {
            tabs = new String[]{"疫情通知"};
            tabLayout.setVisibility(View.GONE);

            fragments.add(new DocumentFragment(1));
            MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabs);
            viewPager.setAdapter(adapter);
        }


    }


    private void initView() {
        tabLayout = (TabLayout) findView(R.id.tabLayout_notify);
        viewPager = (ViewPager) findView(R.id.viewPager_notify);

    }

    @Override
    public void back(View v) {
        MsgNotifyRequestApi.getInstance().CancelRequest(this);
        super.back(v);
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected int getLayout() {
        return R.layout.teacher_msg_notify_list1;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("历史通知");
        initFragments();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first back-key event cancels this screen's requests and dismisses the progress
        // dialog; the event is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回键时取消请求并关闭进度框
            MsgNotifyRequestApi.getInstance().CancelRequest(this);
            ProgressDialogHelper.dismissProgress();
        }
        return super.onKeyUp(keyCode, event);
    }
}
