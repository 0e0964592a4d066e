/*
 * Shows a screen with two choices of homework type: the electronic-homework row opens a web view
 * through IntentHelper, and the interactive row starts HomeworkCreateActivity1. findWidgets first
 * binds both rows and then registers this activity as the single click listener they share.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import app.navigation.IntentHelper;

import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

public class ChooseHomeWorkTypeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout dzzyLinearlayout;
    private RelativeLayout hdzyLinearlayout;

    /**
     * Both rows share this activity as their listener, so onClick tells them apart by view id.
     */
    private void addListener() {
        dzzyLinearlayout.setOnClickListener(this);
        hdzyLinearlayout.setOnClickListener(this);
    }

    private void initView() {
        dzzyLinearlayout = (RelativeLayout) findViewById(R.id.dzzy_linearlayout);
        hdzyLinearlayout = (RelativeLayout) findViewById(R.id.hudongLinearlayout);
    }

    @Override
    protected void findWidgets() {
        initView();
        // Must run after initView, because both row fields stay null until findViewById has filled
        // them.
        addListener();
    }

    @Override
    protected int getLayout() {
        return R.layout.choose_homework_type_layout;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("发作业");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from any view other than these two rows are ignored.
        if (id == R.id.dzzy_linearlayout) {
            IntentHelper.openWebView(this,"电子作业","",6);
        } else if (id == R.id.hudongLinearlayout) {
            startActivity(new Intent(mContext,HomeworkCreateActivity1.class));
        }
    }


}
