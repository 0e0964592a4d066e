/*
 * Shows an attendance title bar and an empty-state view saying the school has not enabled
 * attendance and the user will be told once it does. getLayout returns 0 and findWidgets binds
 * nothing.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.view.View;

import app.ui.UiUtil;

import cn.teltaren.xxt.R;

@SuppressLint("SimpleDateFormat")
public class JXAttendancePremissionActivity extends BaseActivity {


    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void findWidgets() {
    }

    @Override
    protected void initComponent() {
        normalTitleBar("考勤");
        View emptyView = UiUtil.createEmptyView(this, R.drawable.weikaitong, "学校还没开通考勤功能\n开通后我们将通知您");
        base_content.addView(emptyView);
    }

}
