package cn.teltaren.ssp.xxtUitl.ui;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import org.json.JSONObject;

class UIUtil$21$1 implements ResultCallback {
    final UIUtil$21 outer;
    final BaseApplication application;
    
    UIUtil$21$1(UIUtil$21 outer, BaseApplication baseApplication) {
        this.outer = outer;
        application = baseApplication;
    }
    
    public void onGetResult(String message, String state, JSONObject data, int err) {
        DialogUtil.closeProgressDialog();
        // 如果失败或账号密码错误
        if (err != 1 
                && data != null 
                && ( state.equals("10005"))) {
            outer.val$sp.edit().putString("session", "").commit();
            BaseApplication.setSession(null);
            BaseApplication.setRole(null);
            ShareData.getInstance().cleanGroup();
            XXTBaseActivity.exit();
            System.exit(0);
        }
        UIUtil.isShowDialog = false;
    }
}
