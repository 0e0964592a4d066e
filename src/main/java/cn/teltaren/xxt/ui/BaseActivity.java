/*
 * An abstract base activity that sets a shared layout holding a toolbar and a content container,
 * inflates the subclass layout into that container, binds ButterKnife, and then runs subclass
 * hooks in a fixed order. It also keeps a static list of live activities so that they can be
 * finished by class name or all at once. It dismisses the shared progress dialog on back, hides
 * the soft keyboard when a touch starts outside a focused EditText, and provides BaseView loading
 * and toast handling plus title-bar presets.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.ssp.viewmodel.BaseView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;

import com.donkingliang.imageselector.b.b_2;

import java.util.LinkedList;

public abstract class BaseActivity extends AppCompatActivity implements BaseView{

    /**
     * Filled once in onCreate; a value that is already set is kept.
     */
    protected DisplayMetrics metric;
    /**
     * screenWidth also serves as the right edge of the EditText hit box in isShouldHideInput.
     */
    public int screenWidth;
    public int screenHeight;
    public Context mContext;
    public Toolbar mainToolBar;
    public TextView tv_public_back;
    public TextView title;
    public TextView tv_right1;
    public ImageView iv_right2;
    public Role role;
    public TextView tv_close_h5;
    public LinearLayout base_content;
    /**
     * Holds every BaseActivity from the end of onCreate until onDestroy, in creation order.
     * Because the list is static, it keeps those activities referenced until they are destroyed.
     */
    public static LinkedList<Activity> sAllActivitys = new LinkedList<>();
    public TextView tv_new_msg_count;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before initBaseView, which looks up the toolbar and
        // container ids in it.
        setContentView(R.layout.activity_base);
        mContext = this;
        role=BaseApplication.getRole();

        if (metric == null) {
            metric = new DisplayMetrics();
            getWindowManager()
                    .getDefaultDisplay().getMetrics(metric);
        }
        // 屏幕宽度
        screenWidth = metric.widthPixels;
        // 屏幕高度
        screenHeight = metric.heightPixels;

        // Order matters: initToolbar dereferences the views that initBaseView found, and
        // initContentView needs base_content to attach the subclass layout.
        initBaseView();
        initToolbar();
        initContentView();
        // Binding after the subclass layout is added and before the init hooks lets subclasses
        // use injected views in findWidgets and initComponent.
        unbinder = ButterKnife.bind(this);
        // Subclass hooks run in this order, so intent data is available before widgets are found
        // and components are set up, and asyncForData runs last.
        getIntentData();
        findWidgets();
        initComponent();
        initListener();
        asyncForData();

        // Registration comes last, so an exception in any hook leaves the activity out of
        // sAllActivitys.
        sAllActivitys.add(this);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // The back, right and close views are used without null checks, so activity_base must
        // contain all of them.
        tv_public_back.setText("   ");

        tv_right1.setVisibility(View.GONE);
        iv_right2.setVisibility(View.GONE);

        tv_close_h5.setVisibility(View.GONE);
    }

    /**
     * 在加载到当前的contentView之后调用
     */
    protected void asyncForData() {

    }

    /**
     * 初始化一些View的监听器
     */
    protected void initListener() {

    }

    /**
     * 初始化组件
     */
    protected abstract void initComponent();

    /**
     * 查询界面中的控件对象
     */
    protected abstract void findWidgets();

    /**
     * 相对title view 而言，实际的内容是在contentView界面中
     */
    protected abstract int getLayout();

    /**
     * 获取界面的参数信息
     */
    protected void getIntentData() {

    }

    @Override
    public void onBackPressed() {
        // Always finishes directly instead of calling the superclass, dismissing an open progress
        // dialog first.
        if (ProgressDialogHelper.isProgressShowing()) {
            ProgressDialogHelper.dismissProgress();
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //KEYCODE_BACK
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && ProgressDialogHelper.isProgressShowing()) {
            ProgressDialogHelper.dismissProgress();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 点击输入框以外的区域时隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initBaseView() {
        mainToolBar = (Toolbar) this.findView(R.id.toolbar);
        tv_public_back = this.findView(R.id.tv_public_back);
        title = this.findView(R.id.tv_common_title);
        tv_right1 = this.findView(R.id.tv_common_right1);
        iv_right2 = this.findView(R.id.iv_common_right2);
        tv_close_h5 = this.findView(R.id.tv_close_h5);
        base_content = this.findView(R.id.base_content);
        tv_new_msg_count = this.findView(R.id.tv_new_msg_count);

    }

    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void preloadAlumb() {
        // Does nothing unless write-external-storage permission is already granted.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {

            b_2.b(this);
        }
    }


    protected void normalTitleBar(String titleText) {
        title.setText(titleText);
        tv_public_back.setVisibility(View.VISIBLE);
        iv_right2.setVisibility(View.GONE);
        tv_right1.setVisibility(View.GONE);
    }


    protected void rightIvTitleBar(String titleText, int resId) {
        tv_public_back.setVisibility(View.VISIBLE);
        iv_right2.setVisibility(View.VISIBLE);
        tv_right1.setVisibility(View.GONE);
        title.setText(titleText);
        // The cast requires iv_right2's parent to be a RelativeLayout; the added rule pins the
        // image to the right edge.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_right2.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iv_right2.setLayoutParams(lp);
        iv_right2.setImageResource(resId);
    }

    protected void rightTvTitleBar(String titleText, String tv) {
        title.setText(titleText);
        tv_public_back.setVisibility(View.VISIBLE);
        iv_right2.setVisibility(View.GONE);
        tv_right1.setVisibility(View.VISIBLE);
        tv_right1.setText(tv);
        // Clears any compound drawables so that only the text shows.
        tv_right1.setCompoundDrawables(null, null, null, null);
    }

    protected void hideTitle() {
        mainToolBar.setVisibility(View.GONE);
    }


    protected void initContentView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        int contentId = this.getLayout();
        // A subclass that returns 0 gets no content view, and only the base layout shows.
        if (0 == contentId) {
            return;
        }
        View contentView = inflater.inflate(contentId, null);
        WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layout_params);
        if (base_content != null) {
            base_content.addView(contentView);
        }
    }

    /**
     * 返回
     */
    public void back(View view) {
        if (ProgressDialogHelper.isProgressShowing()) {
            ProgressDialogHelper.dismissProgress();
        }
        finish();
    }

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        ProgressDialogHelper.dismissProgress();
    }


    @Override
    public void showLoading(String message) {
        if (!TextUtils.isEmpty(message)) {
            ProgressDialogHelper.showProgress(mContext, message);
        } else {
            ProgressDialogHelper.showProgress(mContext, getResources().getString(R.string.load_ing));
        }
        // Every loading dialog is made cancelable, including the default load_ing one used for a
        // null or empty message.
        ProgressDialogHelper.setProgressCancelable(true);
    }

    @Override
    public void closeLoading() {
        ProgressDialogHelper.dismissProgress();
    }

    @Override
    public void showToast(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(mContext, message);
        }

    }

    public void showDialog(String message) {
        ProgressDialogHelper.showProgress(this, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each resume cancels this app's notification with id 201.
        mNotificationManager.cancel(201);
    }

    /**
     * 判断软键盘是否需要隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // The hit box runs from the field's window left and top, across to screenWidth and down by
        // its height. For example, with left 40, top 300 and height 100, a touch at (500, 350)
        // keeps the keyboard and one at (500, 450) hides it. Edges count as outside, and
        // non-EditText focus never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = screenWidth;
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput(IBinder token) {
        // The token is only checked for null; the hiding itself goes through AppVersionUtil with
        // this activity.
        if (token != null) {
            AppVersionUtil.hideSoftInput(BaseActivity.this);
        }
    }

    public static void finish(String full_class_name) {
        Activity activity_btemp;
        // Finishes every registered activity with a matching fully qualified class name, so
        // duplicates all close; removal from the list happens later, in each one's onDestroy.
        for (Activity activity : sAllActivitys) {
            if (activity.getClass().getName().equals(full_class_name)) {
                activity_btemp = activity;
                activity_btemp.finish();
            }
        }
    }

    public static void finishAll() {
        // The list is cleared at once, so the later remove calls in onDestroy find nothing.
        for (Activity activity : sAllActivitys) activity.finish();
        sAllActivitys.clear();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy, and the activity leaves the registry only
        // after it.
        closeDialog();
        super.onDestroy();
        sAllActivitys.remove(this);
    }

}
