/*
 * Handles the reply to the logout request sent by OfflineExitClickListener. It closes the progress
 * dialog on every reply. For command 10005 with a body and a status other than 1, it wipes the
 * stored session, role and group data and ends the process.
 */
package cn.teltaren.ssp.xxtUitl.ui;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import org.json.JSONObject;

class OfflineExitCallback implements ResultCallback {
    final OfflineExitClickListener outer;
    final BaseApplication application;
    
    OfflineExitCallback(OfflineExitClickListener outer, BaseApplication baseApplication) {
        this.outer = outer;
        application = baseApplication;
    }
    
    public void onGetResult(String url, String cmd, JSONObject data, int status) {
        DialogUtil.closeProgressDialog();
        // 如果失败或账号密码错误
        if (status != 1 
                && data != null 
                && ( cmd.equals("10005"))) {
            // Clears the session in the listener's sp store. The click handler had already cleared
            // mSP before sending.
            outer.sp.edit().putString("session", "").commit();
            BaseApplication.setSession(null);
            BaseApplication.setRole(null);
            ShareData.getInstance().cleanGroup();
            XXTBaseActivity.exit();
            // System.exit runs only after all in-memory state is cleared, so the isShowDialog
            // reset below is reached only when the process keeps running.
            System.exit(0);
        }
        UIUtil.isShowDialog = false;
    }
}
