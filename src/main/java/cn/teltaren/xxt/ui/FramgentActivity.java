/*
 * A class album screen with two tabs, class and mine, whose fragments share fl_container, and a
 * right-side drawer menu. The BaseActivity hooks split the setup: getIntentData reads the class id
 * and name, findWidgets binds the views, and initComponent clears leftover fragments, shows tab 0,
 * registers with EventBus and requests the album counts. getData needs classId from getIntentData.
 * Tab clicks show one fragment and hide the other rather than replacing them. The counts in
 * onGetResult decide whether the empty view or the container is visible. An EventBus Intent
 * carrying IS_SUCCESS=1 triggers a fresh count request.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.ui.allClzss.ClassFragment;
import cn.teltaren.xxt.ui.menu.CommentMeActivity;
import cn.teltaren.xxt.ui.menu.PraisetMeActivity;
import cn.teltaren.xxt.utils.FragmentFactory;
import cn.teltaren.xxt.view.SelectPicPopupActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FramgentActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    /** 班级ID */
    public static Long classId;
    private Bundle bundle;
    /** 班级名称 */
    private String title;
    private LinearLayout fl_container;
    private ImageView btn_back, btn_photo, btn_pot;
    private RadioGroup radiogroup;
    private RelativeLayout btn_more;
    private static boolean isfirstenter = true;
    private static final byte OPEN_ALBUM = 3;
    private static final byte OPEN_CAMERA = 4;
    private FragmentManager fragmentManager;
    /**
     * Reassigned by every getFragment and hideFragment call; each transaction is committed right
     * away, so the field only ever holds the latest one.
     */
    private FragmentTransaction transaction;
    private LinearLayout clzss_layout, my_layout;
    private TextView clzss_title, my_title, clzss_number, my_number;
    /**
     * Records the last tab clicked (0 class, 1 mine); as a static it is shared by every instance
     * of this activity.
     */
    private static int positionflag = -1;
    private View v2;
    // 收到消息后延迟切换侧滑菜单
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Whatever message arrives, toggle() runs 500 ms later. btn_more and the three drawer
            // menu items all send message 1, so the drawer opens or closes after that delay.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggle();
                }
            }, 500);
        }
    };
    private DrawerLayout mDrawerLayout;
    private int type;
    private TextView fragment_empty;

    @Override
    protected int getLayout() {
        return R.layout.class_album_list_fragment1;
    }

    @Override
    protected void findWidgets() {
        initView();
        checkBackground(R.id.clzss_layout);
    }

    @Override
    protected void getIntentData() {
        // classId is only overwritten when the key is present; otherwise the static keeps whatever
        // an earlier instance set, or null the first time. A missing name leaves title null, and
        // initView then sets null as the title text.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("selected_class_id")) {
                classId = bundle.getLong("selected_class_id");
            }
            title = bundle.getString("selected_class_name");
        }
        type = role.getUserType();
    }

    @Override
    protected void initComponent() {
        initFirstFragment();
        // This registration is undone in onDestroy; while registered, EventBus delivers posted
        // Intent objects to onEvent.
        EventBus.getDefault().register(this);
        getData();
    }

    // 移除已存在的所有Fragment，再加载第一个Fragment
    private void initFirstFragment() {
        // Any fragments the manager still holds, such as ones restored after the activity is
        // recreated, are removed in one committed transaction. Tab 0 is then added fresh; tab 1 is
        // only added when it is first clicked.
        fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        transaction = getSupportFragmentManager().beginTransaction();
        if (null != fragments && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                transaction.remove(fragment);
            }
            transaction.commit();
        }
        getFragment(0);
    }

    // 初始化Fragment
    private void initLaunch() {
        Fragment className = new ClassFragment();
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        clzss_layout.setOnClickListener(this);
        my_layout.setOnClickListener(this);
        findViewById(R.id.menu_more_class_photo).setOnClickListener(this);
        findViewById(R.id.menu_comment_me).setOnClickListener(this);
        findViewById(R.id.menu_praise_me).setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
            // Called right after onBackPressed so the closing uses the push-right animations
            // instead of the default.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.btn_photo) {
            // This local bundle shadows the field. putLong unboxes classId, so this path needs
            // classId to be set.
            Bundle bundle = new Bundle();
            bundle.putLong("selected_class_id", classId);
            bundle.putString("formIdentify",
                    "FramgentActivity");
            bundle.putInt("pictureMaxCount", 9);
            IntentHelper.startActivityForResultWithBundle(this, SelectPicPopupActivity.class, 101, bundle);
        } else if (v.getId() == R.id.btn_more) {
            mHandler.sendEmptyMessage(1);
        } else if (v.getId() == R.id.clzss_layout) {
            // A tab switch shows or adds the chosen fragment, hides the other, restyles the
            // headers and re-checks the empty state with the counts from the last response.
            // Example: clicking mine while mineCount is "0" shows fragment_empty and hides
            // fl_container.
            positionflag = 0;
            getFragment(0);
            hideFragment(1);
            checkBackground(R.id.clzss_layout);
            checkEmpty(0);
        } else if (v.getId() == R.id.my_layout) {
            positionflag = 1;
            getFragment(1);
            hideFragment(0);
            checkBackground(R.id.my_layout);
            checkEmpty(1);
        } else if (v.getId() == R.id.menu_more_class_photo) {
            mHandler.sendEmptyMessage(1);
            IntentHelper.startActivityOfClass(this, ClassAlbumActivity.class);
        } else if (v.getId() == R.id.menu_comment_me) {
            mHandler.sendEmptyMessage(1);
            IntentHelper.startActivityOfClass(this, CommentMeActivity.class);
        } else if (v.getId() == R.id.menu_praise_me) {
            mHandler.sendEmptyMessage(1);
            IntentHelper.startActivityOfClass(this, PraisetMeActivity.class);
        }
    }

    /**
     * 显示指定位置的Fragment，未添加时先添加
     * 
     * @param position
     */
    private void getFragment(int position) {

        // Show and hide both depend on FragmentFactory returning the same instance for a position
        // each time; the tag added here is the position as text, "0" or "1".
        Fragment fragment = FragmentFactory.getFragment(position);
        transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment).commit();
        } else {
            transaction.add(R.id.fl_container, fragment, position + "").commit();
        }
    }

    /**
     * 隐藏指定位置的Fragment
     * 
     * @param position
     */
    private void hideFragment(int position) {
        transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = FragmentFactory.getFragment(position);
        transaction.hide(fragment).commit();
    }

    /**
     * 根据不同的列表显示不同的背景色
     */
    private void checkBackground(int resId) {
        // The selected tab gets its own background and white text, and the other tab gets the
        // short background and a muted color (#89C2D3 for mine, #AFD146 for class). v2 is visible
        // only while the class tab is selected. Any other resId changes nothing.
        if (resId == R.id.clzss_layout) {
            clzss_layout.setBackgroundResource(R.drawable.tabswitcher_class);
            my_layout.setBackgroundResource(R.drawable.tabswitcher_short);
            clzss_title.setTextColor(Color.parseColor("#FFFFFF"));
            clzss_number.setTextColor(Color.parseColor("#FFFFFF"));
            my_title.setTextColor(Color.parseColor("#89C2D3"));
            my_number.setTextColor(Color.parseColor("#89C2D3"));
            my_title.setTextColor(Color.parseColor("#89C2D3"));
            my_number.setTextColor(Color.parseColor("#89C2D3"));
            v2.setVisibility(View.VISIBLE);
        } else if (resId == R.id.my_layout) {
            my_layout.setBackgroundResource(R.drawable.tabswitcher_my);
            clzss_layout.setBackgroundResource(R.drawable.tabswitcher_short);
            my_title.setTextColor(Color.parseColor("#FFFFFF"));
            my_number.setTextColor(Color.parseColor("#FFFFFF"));
            clzss_title.setTextColor(Color.parseColor("#AFD146"));
            clzss_number.setTextColor(Color.parseColor("#AFD146"));
            v2.setVisibility(View.GONE);
        }
    }

    /**
     * Counts are compared as strings, so only exactly "0" counts as empty; for example "00" or a
     * null count still shows the container. Positions other than 0 and 1 change nothing.
     */
    private void checkEmpty(int position) {
        if (position == 0) {
            if ("0".equals(classCount)) {
                fragment_empty.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
            } else {
                fragment_empty.setVisibility(View.GONE);
                fl_container.setVisibility(View.VISIBLE);
            }
        } else if (position == 1) {
            if ("0".equals(mineCount)) {
                fragment_empty.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
            } else {
                fragment_empty.setVisibility(View.GONE);
                fl_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These start at "0", so a tab clicked before the first response arrives shows the empty view.
     */
    private String classCount = "0";
    private String studentCount = "0";
    private String mineCount = "0";
    private String activityCount = "0";

    private void initView() {
        hideTitle();
        TextView title_name = (TextView) findViewById(R.id.title);
        title_name.setText(title);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_photo = (ImageView) findViewById(R.id.btn_photo);
        btn_more = (RelativeLayout) findViewById(R.id.btn_more);
        btn_pot = (ImageView) findViewById(R.id.btn_pot);
        radiogroup = (RadioGroup) findViewById(R.id.picture_radiogroup);
        clzss_layout = (LinearLayout) findViewById(R.id.clzss_layout);
        my_layout = (LinearLayout) findViewById(R.id.my_layout);
        clzss_title = (TextView) findViewById(R.id.clzss_title);
        my_title = (TextView) findViewById(R.id.my_title);
        clzss_number = (TextView) findViewById(R.id.clzss_number);
        my_number = (TextView) findViewById(R.id.my_number);
        v2 = findViewById(R.id.v2);
        fl_container = (LinearLayout) findViewById(R.id.fl_container);
        fragment_empty = (TextView) findView(R.id.fragment_empty);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
    }

    private void getData() {
        // The response comes back through onGetResult on this activity.
        ClassAlbumRequestApi.getInstance().classAlbumInformation(this, classId, this);
    }

    /**
     * EventBus hands every posted Intent to this method. A missing IS_SUCCESS extra defaults to 0,
     * so only an explicit 1 reloads the counts.
     */
    public void onEvent(Intent intent) {
        if (intent.getIntExtra("IS_SUCCESS", 0) == 1) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetResult(String action, String code, JSONObject object, int flag) {
        // The four keys are read in order, and getString throws at the first missing one. Counts
        // read before it keep their new values, but the labels and empty state are not updated.
        // Example: with "mineCount" absent, classCount and studentCount change while both number
        // labels keep their old text. The empty state is then evaluated with the class tab's
        // count.
        if (flag == 0) {
            if (object != null) {
                try {
                    classCount = object.getString("classCount");
                    studentCount = object.getString("studentCount");
                    mineCount = object.getString("mineCount");
                    activityCount = object.getString("activityCount");
                    clzss_number.setText(classCount);
                    my_number.setText(mineCount);
                    checkEmpty(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any nonzero flag shows the no-network toast and ignores the response body.
            ToastUtil.showToast(mContext, R.string.toast_no_network);
        }
    }

    /**
     * Works only on the END (right) drawer. A visible drawer closes unless it is locked open.
     * Otherwise it opens unless it is locked closed. Example: visible and locked open skips the
     * first branch, and since the lock mode is not LOCKED_CLOSED, openDrawer is called on the
     * already open drawer.
     */
    public void toggle() {
        int drawerLockMode = mDrawerLayout.getDrawerLockMode(Gravity.END);
        if (mDrawerLayout.isDrawerVisible(Gravity.END)
                && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }
}
