/*
 * A screen for earning points that lists tasks in two ViewPager tabs, each holding a TaskFragment.
 * Every onResume sends a task-list request through CentsRequestApi, so the lists are fetched again
 * each time the screen returns to the foreground. onGetResult parses the reply and splits the
 * tasks by their special flag between the two fragments. The right title-bar text opens
 * CentDetailActivity on its golden bean detail page.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import common.app.base.util.json.JsonParser;
import app.http.ResultCallback;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.bean.Task;
import cn.teltaren.xxt.fragment.TaskFragment;
import cn.teltaren.xxt.http.cents.CentsRequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GainCentActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TaskFragment everyTaskFragment;
    private TaskFragment specialTaskFragment;
    private TextView right;
    private ArrayList<Task> everyTasks;
    private ArrayList<Task> specialTasks;

    @Override
    protected int getLayout() {
        return R.layout.activity_gain_cent;
    }

    private void initView() {
        tabLayout = (TabLayout) findView(R.id.tablayout_gain);
        viewPager = (ViewPager) findView(R.id.vp_gain);
        right = (TextView) findView(R.id.tv_common_right1);
        // The list order matches the title array passed to the adapter below: index 0 is the daily
        // tab and index 1 the special tab.
        fragments = new ArrayList<>();
        everyTaskFragment = new TaskFragment();
        specialTaskFragment = new TaskFragment();
        fragments.add(everyTaskFragment);
        fragments.add(specialTaskFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"每日任务","特殊任务"}));
        tabLayout.setupWithViewPager(viewPager);
        right.setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        rightTvTitleBar("赚金豆","金豆明细");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_common_right1).setOnClickListener(this);
    }

    /**
     * Nothing loads here; the task request is sent from onResume instead.
     */
    @Override
    protected void asyncForData() {

    }

    @Override
    protected void findWidgets() {
        initView();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_common_right1) {
            Bundle bundle=new Bundle();
            bundle.putInt("type_page",CentDetailActivity.PAGE_GOLDEN_BEAN_DETAIL);
            IntentHelper.startActivityWithBundle(this, CentDetailActivity.class,bundle);
        }
    }

    @Override
    public void onGetResult(String action, String code, JSONObject object, int flag) throws JSONException {
        // Returns early on a failed call (nonzero flag) or an empty body.
        if(!(flag==0&&object!=null)){
            return;
        }
        try {
            // "state" is read before the code is checked, so a body without it is caught and
            // printed whatever the code. Only code "100115" is then handled.
            int state = object.getInt("state");
            if("100115".equals(code)){
                if(state==1){
                    // Fresh lists are built for each response, so earlier results are replaced,
                    // not appended. A task whose isSpecialTask is 0 goes to the daily tab, and any
                    // other value, such as 1, goes to the special tab.
                    List<Task> tasks = JsonParser.parseList(object, Task.class);
                    everyTasks = new ArrayList<>();
                    specialTasks = new ArrayList<>();
                    for (Task task : tasks) {
                        if(task.getIsSpecialTask()==0){
                            everyTasks.add(task);
                        }else{
                            specialTasks.add(task);
                        }
                    }
                    everyTaskFragment.setItemsData(everyTasks);
                    specialTaskFragment.setItemsData(specialTasks);
                }else{
                    ToastUtil.showToast(this,object.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the return from the detail page; the reply comes back
        // through onGetResult above.
        CentsRequestApi.getInstance().getTaskItem(this, 2, this);
    }
}
