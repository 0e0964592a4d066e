/*
 * Reads back the remembered account from sp: the name is decoded with CustomDES3Util, and the
 * password is decrypted with SimpleCrypto under a fixed seed. It then sends a password login and
 * passes both values to OfflineReloginCallback, so they can be remembered again.
 */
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
 * 账号密码（UIUtil.rememberPwd 所存）重发密码登录（10001），回复由 OfflineReloginCallback 处理。
 */
class OfflineReloginClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final Activity finalActivity;
    final SharedPreferences sp;
    final Context context;

    OfflineReloginClickListener(AlertDialog dialog, Activity finalActivity, SharedPreferences sp, Context context) {
        this.dialog = dialog;
        this.finalActivity = finalActivity;
        this.sp = sp;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // This flag is cleared at click time, while the exit path clears it only in its callback.
        UIUtil.isShowDialog = false;
        String name = "";
        String psd = "";
        try {
            String uname = sp.getString("uname", "");
            if (uname.length() > 0) {
                name = CustomDES3Util.decode(uname);
            }
            String upwd = sp.getString("upwd", "");
            if (upwd.length() > 0) {
                psd = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", upwd);
            }
        } catch (Exception e) {
            // A failed decode or decrypt is only logged. The login still goes out with whatever
            // name and psd hold at that point, for example a decoded name and an empty password.
            e.printStackTrace();
        }
        DialogUtil.showProgressDialog(context, "正在登录...");
        LoginRequestApi.getInstance().mainLogin(finalActivity, 2, name, psd, psd,
                new OfflineReloginCallback(this, name, psd));
    }
}
