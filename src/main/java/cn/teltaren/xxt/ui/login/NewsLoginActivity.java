/*
 * Login screen with a back button and two tab pages, code login and account login, each a
 * PageFragment. The intent extras give the entry type, the selected index and a flag that hides
 * the back button. A reLogin source shows a toast naming the school transferred to. On Huawei
 * devices the header background gets an explicit size.
 */
package cn.teltaren.xxt.ui.login;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.adapter.MyFragmentPagerAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;

import cn.teltaren.xxt.R;

public class NewsLoginActivity extends BaseActivity {
    public static final int FROM_H5 = 4;
    public int index;
    public int fromType = 0;
    private ImageView loginBack;
    private String flag;
    private String act_jx_from = "";
    private String detail_school = "";

    @Override
    protected void findWidgets() {
        // initView reads flag, so getIntentData must have run already; otherwise the back button
        // stays visible.
        initView();
        addListener();
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    @Override
    protected int getLayout() {
        return R.layout.login_activity_layout;
    }

    @Override
    protected void initComponent() {
        hideTitle();
    }

    private void addListener() {
        loginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from_type")) {
                fromType = bundle.getInt("from_type");
            }
            if (bundle.containsKey("act_jx_from")) {
                act_jx_from = bundle.getString("act_jx_from");
            }
            if (bundle.containsKey("detail_school")) {
                detail_school = bundle.getString("detail_school");
            }
            // getInt returns 0 when selected_index is absent.
            index = bundle.getInt("selected_index");
            flag = getIntent().getStringExtra("flag");

        }
        // act_jx_from starts as an empty string, so this check also works when the extra is
        // absent.
        if (act_jx_from.equals("reLogin")) {
            ToastUtil.showToast(mContext, "转校审核通过,已转入" + detail_school);
        }
    }


    private void initView() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        ImageView login_background = findViewById(R.id.login_background);
        initBgHeight(login_background);
        loginBack = findViewById(R.id.login_back_id);
        String[] mTitles = {"验证码登录", "账号登录"};
        // Any non-empty flag hides the back button.
        if (!TextUtils.isEmpty(flag)) {
            loginBack.setVisibility(View.GONE);
        }
        ArrayList<Fragment> list = new ArrayList<>();
        int num = 2;
        for (int i = 0; i < num; i++) {
            // The pages get numbers 1 and 2 and pair with mTitles by position.
            list.add(PageFragment.newInstance(i + 1));
        }
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list, mTitles));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 华为手机上动态设置背景图的高度
     */
    private void initBgHeight(ImageView login_background) {
        if (AppVersionUtil.isHuawei()) {
            AppLogger.log("NewsLoginActivity", "initBgHeight: 是华为手机");
            // The width is screenHeight and the height is 130 dp converted to pixels; other
            // devices keep the layout's sizes.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(screenHeight, AppVersionUtil.dpToPx(mContext, 130.0F));
            login_background.setLayoutParams(linearParams);
        }
    }
}
