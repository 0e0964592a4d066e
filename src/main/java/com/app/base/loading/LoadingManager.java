/*
 * Holds one app-wide progress dialog tied to the Activity last passed to setActivity. showLoading
 * creates the dialog lazily and shows it only if it is not already showing, and dismissLoading
 * hides it. release clears both references, so the next showLoading builds a fresh dialog.
 */
package com.app.base.loading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;

import cn.teltaren.ssp.util.CustomProgressDialog;

/**
 * 加载框管理类
 * <p>
 * 封装后，加载框的显示隐藏只用调LoadingManager的两个方法：showLoading()和dismissLoading()
 * <p>
 * !!!注意:使用时，必须先调方法setActivity()设置activity，否则加载框不会显示
 */
public class LoadingManager {
    @SuppressLint("StaticFieldLeak")
    private volatile static LoadingManager instance;

    public static LoadingManager getInstance() {
        if (instance == null) {
            synchronized (LoadingManager.class) {
                if (instance == null) {
                    instance = new LoadingManager();
                }
            }
        }
        return instance;
    }

    private Activity activity;
    private CustomProgressDialog dialog;

    /**
     * Does not reset the dialog, so a dialog that already exists stays bound to the earlier
     * activity until release() is called.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        // Does nothing when no activity has been set or when the activity is finishing or
        // destroyed.
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
            return;
        if (dialog == null) {
            dialog = new CustomProgressDialog(activity);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void release() {
        activity = null;
        dialog = null;
    }

    public void dismissLoading() {
        // Reads the field once, so a release() that runs between the null check and the dismiss
        // call cannot cause a null dereference.
        Dialog current = dialog;
        if (current != null) current.dismiss();
    }
}
