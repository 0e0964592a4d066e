/*
 * Shows a report for one homework as three fragments switched by a radio group, under a header
 * that shows when the screen was built. getIntentData works out the homework id, taking it either
 * from a plain id extra or from a serialized bean. initView creates the three fragments, each
 * constructed with that id, and hands them to FragmentTabAdapter along with the radio group and
 * the content container.
 */
package cn.teltaren.xxt.ui.homework.report;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.homework.report.fragments.HomeworkAccessFragment;
import cn.teltaren.xxt.ui.homework.report.fragments.HomeworkFinishFragment;
import cn.teltaren.xxt.ui.homework.report.fragments.HomeworkFinishTimeFragment;

import cn.teltaren.xxt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作业报告
 */
public class HomeworkReportActivity extends BaseActivity {

    public List<Fragment> fragments = new ArrayList<Fragment>();
    private long homeWorkId;

    /**
     * 初始化布局
     * */
    private void initView(){
        // The cut-off time shown is the device clock at the moment the view is set up, not a value
        // from a response.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        TextView time = (TextView) findViewById(R.id.tv_time);
        time.setText("报告统计截止:"+format.format(new Date()));

        // Each fragment receives homeWorkId as it stands when this runs. The list order here is
        // the order passed to the tab adapter.
        fragments.add(new HomeworkAccessFragment(homeWorkId));
        fragments.add(new HomeworkFinishFragment(homeWorkId));
        fragments.add(new HomeworkFinishTimeFragment(homeWorkId));
        RadioGroup rgs = (RadioGroup) findViewById(R.id.homework_report_radiogroup);
        new FragmentTabAdapter(this, fragments, R.id.homeword_content_fl, rgs);

    }
    /**
     * 控件数据初始化
     */
    @Override
    protected void findWidgets() {
        initView();
    }


    /**
     * 获取传递过来的数据
     */
    @Override
    protected void getIntentData() {
        // Defaults to 0 when the extra is absent. The next line may replace it.
        homeWorkId = getIntent().getLongExtra("id_java_bean",0);
        // 动态详情和老的作业详情页传的是作业 "bean"
        if (getIntent().hasExtra("bean")) homeWorkId = ((HomeworkListBean) getIntent().getSerializableExtra("bean")).getId();
    }

    /**
     * 添加页面
     */
    @Override
    protected int getLayout() {
        return R.layout.report_main_activity;
    }

    /**
     * 控件逻辑
     */
    @Override
    protected void initComponent() {
        normalTitleBar("作业报告");
    }
}
