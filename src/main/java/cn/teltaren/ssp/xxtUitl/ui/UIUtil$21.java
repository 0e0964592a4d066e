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
 * 发退出登录请求（10005），回复由 UIUtil$21$1 处理。
 */
class UIUtil$21 implements View.OnClickListener {
    final AlertDialog val$dialog;
    final SharedPreferences val$sp;
    final Activity val$finalContex;
    final SharedPreferences val$mSP;

    UIUtil$21(AlertDialog dialog, SharedPreferences sp, Activity finalContex, SharedPreferences mSP) {
        val$dialog = dialog;
        val$sp = sp;
        val$finalContex = finalContex;
        val$mSP = mSP;
    }

    @Override
    public void onClick(View v) {
        val$dialog.dismiss();
        val$mSP.edit().putString("session", "").commit();
        DialogUtil.showProgressDialog(val$finalContex, "正在退出...");
        LoginRequestApi.getInstance().exitSign(val$finalContex,
                new UIUtil$21$1(this, (BaseApplication) val$finalContex.getApplication()));
    }
}
