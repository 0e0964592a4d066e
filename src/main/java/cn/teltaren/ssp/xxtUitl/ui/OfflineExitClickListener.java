/*
 * Holds two preference stores that are cleared at different times. mSP is blanked here at click
 * time. sp travels through this object to OfflineExitCallback, which blanks it when the reply
 * arrives.
 */
package cn.teltaren.ssp.xxtUitl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 下线通知的“退出”按钮（UIUtil.checkSessionTimeout）：关闭提示框，清掉已失效的 session，
 * 发退出登录请求（10005），回复由 OfflineExitCallback 处理。
 */
class OfflineExitClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final SharedPreferences sp;
    final Activity finalContex;
    final SharedPreferences mSP;

    OfflineExitClickListener(AlertDialog dialog, SharedPreferences sp, Activity finalContex, SharedPreferences mSP) {
        this.dialog = dialog;
        this.sp = sp;
        this.finalContex = finalContex;
        this.mSP = mSP;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The session is blanked before the request goes out, so it stays blank even if no reply
        // ever comes.
        mSP.edit().putString("session", "").commit();
        DialogUtil.showProgressDialog(finalContex, "正在退出...");
        LoginRequestApi.getInstance().exitSign(finalContex,
                new OfflineExitCallback(this, (BaseApplication) finalContex.getApplication()));
    }
}
