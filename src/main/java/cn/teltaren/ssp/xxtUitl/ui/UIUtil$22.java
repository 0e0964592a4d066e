package cn.teltaren.ssp.xxtUitl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;
import cn.teltaren.ssp.util.encryption.SimpleCrypto;
import cn.teltaren.xxt.http.login.LoginRequestApi;

/**
 * 下线通知的“重新登录”按钮（UIUtil.checkSessionTimeout）：关闭提示框，用 login.xml 里记住的
 * 账号密码（UIUtil.rememberPwd 所存）重发密码登录（10001），回复由 UIUtil$22$1 处理。
 */
class UIUtil$22 implements View.OnClickListener {
    final AlertDialog val$dialog;
    final Activity val$finalActivity;
    final SharedPreferences val$sp;
    final Context val$context;

    UIUtil$22(AlertDialog dialog, Activity finalActivity, SharedPreferences sp, Context context) {
        val$dialog = dialog;
        val$finalActivity = finalActivity;
        val$sp = sp;
        val$context = context;
    }

    @Override
    public void onClick(View v) {
        val$dialog.dismiss();
        UIUtil.isShowDialog = false;
        String name = "";
        String psd = "";
        try {
            String uname = val$sp.getString("uname", "");
            if (uname.length() > 0) {
                name = CustomDES3Util.decode(uname);
            }
            String upwd = val$sp.getString("upwd", "");
            if (upwd.length() > 0) {
                psd = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", upwd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtil.showProgressDialog(val$context, "正在登录...");
        LoginRequestApi.getInstance().mainLogin(val$finalActivity, 2, name, psd, psd,
                new UIUtil$22$1(this, name, psd));
    }
}
