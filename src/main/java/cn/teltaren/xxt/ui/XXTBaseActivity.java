/*
 * Base activity that rebuilds the login state (session, role and shared config) in BaseApplication
 * when an activity is created or restored. On creation it takes these values from the saved
 * bundle, from the application, or from the login data in UserStorage, in that order. Every
 * instance adds itself to a static list in onCreate and removes itself in onDestroy; finishAll and
 * finish(vtype) close activities through that list. It also records the screen size, cancels the
 * notification with id 0 when the app comes back from the background, and closes the shared
 * progress dialog when back is pressed.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ui.dialog.ProgressDialogHelper;
import app.userstore.UserStorage;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.config.ShareData;

import java.util.LinkedList;

public class XXTBaseActivity extends Activity {

    public Context mContext;
    public Context context;

    /**
     * Filled only from a saved bundle and then passed on to BaseApplication.
     */
    private String session;

    private ShareData shareData;

    public String pkName = "";

    /** 上报统计时带的系统版本与网络类型 */
    public static String systemVersion = "";
    public static String networkType = "";

    public static ContactsInformation mContactsInformation;

    public Role role = null;

    protected DisplayMetrics metric;
    protected int screenHeight;
    public int screenWidth;

    // 所有的activity
    public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();


    /** getCurrentNetType 的结果：WiFi、没有网络（其余为 "mobile"） */
    public static final String TYPE_NET_WORK_WIFI = "wifi";
    public static final String TYPE_NET_WORK_NULL = "null";

    /**
     * Returns "null" when no network is active or it is not connected, "wifi" for a Wi-Fi
     * connection, and "mobile" for any other connected type.
     */
    public static String getCurrentNetType(Context context) {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NET_WORK_NULL;
        }
        return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? TYPE_NET_WORK_WIFI : "mobile";
    }

    public static void exit() {
        finishAll();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 父类进行恢复，如果保存了内容则不需要重新获取，这样保证数据的一致性
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //开启硬件加速
        //SDK不低于4.1,并且不是动态加载的activity
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !getComponentName().getClassName().equals("com.ryg.dynamicload.DLProxyActivity")){
            // Hardware acceleration is requested only above API 15 and never for the dynamic-load
            // proxy activity.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // After the process is recreated, the saved role and session are pushed back into the
        // application before anything reads them.
        if (savedInstanceState != null) {
            role = (Role) savedInstanceState.getSerializable("role");
            session = savedInstanceState.getString("session");
            shareData = BaseApplication.getShareData();
            ((BaseApplication) getApplication()).setSession(session);
            ((BaseApplication) getApplication()).setShareData(shareData);
            ((BaseApplication) getApplication()).setRole(role);
        }
        mContext = this;
        context = this;
        shareData = BaseApplication.getShareData();
        // pkName is set only when shared data already exists; otherwise it keeps its default.
        if (shareData != null) {
            pkName = shareData.getConfigRead().getPkName();
        } else {
            shareData = BaseApplication.getShareData();
            ((BaseApplication) getApplication()).setShareData(shareData);
            ((BaseApplication) getApplication()).setRole(role);
        }
        // When the application has no role, the stored login bean restores the session and items;
        // any failure is only logged, and the activity keeps starting.
        if (BaseApplication.getRole() != null) {
            role = BaseApplication.getRole();
        } else {
            try {
                ((BaseApplication) getApplication()).setRole(role);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                LoginBean lb = UserStorage.loadLoginBean(this);
                if (lb != null) {
                    ((BaseApplication) getApplication()).setItems(lb.getItems());
                    ((BaseApplication) getApplication()).setSession(lb.getSession());
                    shareData = BaseApplication.getShareData();
                    ((BaseApplication) getApplication()).setShareData(shareData);
                    ((BaseApplication) getApplication()).setRole(role);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 添加Activity到堆栈
        sAllActivitys.add(this);

        // The metrics are read once per instance, so the screen size reflects the display when the
        // activity was created.
        if (metric == null) {
            metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /**存储到bundle中，获取时同样需要判断是否为空**/
        outState.putSerializable("role", role);
        // The session is taken from BaseApplication, not from the field, so the current value is
        // saved even when this instance never restored one.
        outState.putString("session", BaseApplication.getSession());
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Unlike onCreate, restoration here rebuilds the shared data from the singletons and
        // re-parses the configuration before handing it to the application.
        if (savedInstanceState != null) {
            role = (Role) savedInstanceState.getSerializable("role");
            session = savedInstanceState.getString("session");
            shareData = ShareData.getInstance();
            ConfigRead configRead = ConfigRead.getInstance(this
                    .getApplicationContext());
            configRead.parsingConfig();
            shareData.setConfigRead(configRead);
            ((BaseApplication) getApplication()).setSession(session);
            ((BaseApplication) getApplication()).setShareData(shareData);
            ((BaseApplication) getApplication()).setRole(role);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        common.app.base.util.log.AppLogger.log("XXTBaseActivity onDestroy", "onDestroy 先执行了");
        sAllActivitys.remove(this);
    }

    // finish所有的Activity
    public static void finishAll() {
        for (Activity activity : sAllActivitys) {
            activity.finish();
        }
        sAllActivitys.clear();
    }

    // finish起vtype相同的Activity
    public static void finish(String vtype) {
        for (Activity activity : sAllActivitys) {
            if (activity.getClass().getName().equals(vtype)) {
                activity.finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The background flag is reset so the notification is cancelled only on the first resume
        // after returning.
        if (BaseApplication.getBaseApplication().getIsAppOnBackgroud()) {
            BaseApplication.getBaseApplication().setIsAppOnBackgroud(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        }
    }

    /**
     * （非 Javadoc）
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Closes any progress dialog and always finishes; the default back handling is not called.
        if (ProgressDialogHelper.isProgressShowing()) {
            ProgressDialogHelper.dismissProgress();
        }
        finish();
    }

    /**
     * @Title: back
     * @Description: 返回上一层调用方法
     * @param view
     * @return void 返回类型
     */
    public void back(View view) {
        finish();
    }

    /**
     * @Title: showDialog
     * @Description: 显示dialog
     * @param text
     * @return void 返回类型
     */
    public void showDialog(String text) {
        ProgressDialogHelper.showProgress(this, text);
        // Dialogs opened this way can be cancelled by the user.
        ProgressDialogHelper.setProgressCancelable(true);
    }

    /**
     * @Title: closeDialog
     * @Description: 关闭显示Dialog
     * @return void 返回类型
     */
    public void closeDialog() {
        ProgressDialogHelper.dismissProgress();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key closes the dialog; the event then continues to normal
        // dispatch, so onBackPressed still runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (ProgressDialogHelper.isProgressShowing()) {
                ProgressDialogHelper.dismissProgress();
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
