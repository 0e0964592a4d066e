/*
 * Processes the reply to the re-login request. On a login reply it stores the new session,
 * remembers the account, hands the class items and session to BaseApplication, and then moves to
 * the home page or to role selection. On every failure it shows a toast and calls UIUtil.reLoadM.
 * name and psd come from the click listener and are only passed on to UIUtil.rememberPwd.
 */
package cn.teltaren.ssp.xxtUitl.ui;

import android.os.Bundle;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.DialogUtil;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

class OfflineReloginCallback implements ResultCallback {
    final OfflineReloginClickListener outer;
    final String name;
    final String psd;
   
    OfflineReloginCallback(OfflineReloginClickListener outer, String name, String psd) {
        this.outer = outer;
        this.name = name;
        this.psd = psd;
    }
    
    public void onGetResult(String url, String cmd, JSONObject data, int status) throws JSONException {
        DialogUtil.closeProgressDialog();
        // Status 0 with a body counts as a completed call. A status-0 reply for a command other
        // than 10001 is ignored, with no toast and no reLoadM.
        if(status == 0 && data!=null){
            if ("10001".equals(cmd)) {
                    String strDate = data.toString();
                    LoginBean loginBean = JsonParser.parseObject(strDate, LoginBean.class);
                    String loginStateMsg = loginBean.getMsg();
                    
                    // The session is saved and installed even when getState() is not 1 and the
                    // failure branch below is taken.
                    outer.sp.edit().putString("session", loginBean.getSession()).commit();
                    // 保存帐号
                    UIUtil.rememberPwd(loginBean.getSession(), name, psd, outer.sp);
                    
                    // 保存所有班級數據
                    ((BaseApplication) outer.finalActivity.getApplication()).setItems(loginBean.getItems());
                    // 重新初始化了session
                    BaseApplication.setSession(loginBean.getSession());
                    Role role = BaseApplication.getRole();
                    if (loginBean != null && loginBean.getState() == 1) {
                        // A null role or user id 112 goes to role selection with fromType 400, and
                        // any other role goes straight to the home page.
                        if (role != null && role.getUserId() != 112) {
                            ActivityNavigator.startActivity(outer.finalActivity,IntentStaticString.HomeActivityStr);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("fromType", 400);
                            ActivityNavigator.startActivityWithExtras(outer.finalActivity,IntentStaticString.GDSettingSelectRoleActivityStr,bundle);
                        }
                        // The current activity is finished only on the success path. Both failure
                        // paths leave it open and call UIUtil.reLoadM instead.
                        outer.finalActivity.finish();
                        
                    } else {
                        // A null or empty server message falls back to a fixed failure text.
                        Toast.makeText(outer.finalActivity, loginStateMsg != null && loginStateMsg.length() > 0 ? loginStateMsg : "登陆失败请重试",
                                Toast.LENGTH_SHORT).show();
                        UIUtil.reLoadM(outer.finalActivity, outer.context);
                    }
                    
            }
        }else{
            Toast.makeText(outer.context, "网络连接出错，请检查网络...", Toast.LENGTH_SHORT).show();
            UIUtil.reLoadM(outer.finalActivity, outer.context);
        }
        
    }
}
