/*
 * Obtains a one-key login token from the AuthHelper SDK and turns the SDK's JSON result into a
 * Message posted to a shared Handler. init must run first: it stores the Handler in a static field
 * and configures the SDK singleton. getTokenImp then starts a request with this object as
 * listener, and onGetTokenComplete reports back. Success sends what 1 with the token as obj;
 * everything else sends what 0 with a user-facing text, so the Handler owner decides between
 * continuing login and showing an error.
 */
package cn.teltaren.xxt.ui.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.sdk.auth.AuthHelper;
import app.sdk.auth.TokenListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager implements TokenListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private volatile static OneKeyLoginManager oneKeyLoginManager;
    /**
     * Static and overwritten by every init call, so results go to whichever Handler was registered
     * last; it stays null until init has run.
     */
    public static Handler handler;


    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {

        if (oneKeyLoginManager == null) {
            synchronized (OneKeyLoginManager.class) {
                if (oneKeyLoginManager == null) {
                    oneKeyLoginManager = new OneKeyLoginManager();
                }
            }
        }
        return oneKeyLoginManager;
    }

    public static void init(Context context, Handler handler) {

        OneKeyLoginManager.handler = handler;
        /**初始化sdk，传入appId和公钥 */
        AuthHelper mAuthHelper = AuthHelper.getInstance(context);//获取AuthHelper实例
        mAuthHelper.setDebugMode(false);//关闭调试模式
        // A package name containing "fz" selects the second credential pair; any other package
        // uses the default pair.
        if (context.getPackageName().contains("fz")) {
            mAuthHelper.initWithLogFlag("YOUR_FZ_APP_ID", "YOUR_FZ_APP_KEY", false);
        } else {
            mAuthHelper.initWithLogFlag("YOUR_APP_ID", "YOUR_APP_KEY", false);
        }
        // 12000 ms, so a token request gives up after 12 seconds.
        mAuthHelper.setTimeoutMillis(12000);//设置超时时间
    }

    public void getTokenImp(Context context) {
        // The cache is cleared on every call so each tap asks for a fresh token rather than
        // reusing a stored result.
        AuthHelper.getInstance(context).clearCache();//清空缓存数据
        AuthHelper.getInstance(context).getToken(AuthHelper.MIDDLEWARE_AUTH_TYPE, this, true);//获取token
    }

    @Override
    public void onGetTokenComplete(JSONObject jsonObject) {
        String resultCode;
        Message message = new Message();
        try {
            // A result without resultCode throws JSONException, which is caught below, so no
            // message is posted for it.
            resultCode = jsonObject.getString("resultCode");
            switch (resultCode) {

                // Each listed code posts what 0 with either the SDK's resultDesc, resultDesc plus
                // a suffix, or a fixed text.
                case "200002":
                    message.what = 0;
                    message.obj = jsonObject.getString("resultDesc");
                    handler.sendMessage(message);
                    break;

                case "200028":
                    message.what = 0;
                    message.obj = jsonObject.getString("resultDesc") + ",请稍后再试";
                    handler.sendMessage(message);
                    break;

                case "200022":
                    message.what = 0;
                    message.obj = "网络不可用";
                    handler.sendMessage(message);
                    break;

                case "200024":
                    message.what = 0;
                    message.obj = jsonObject.getString("resultDesc");
                    handler.sendMessage(message);
                    break;

                case "200084":
                    message.what = 0;
                    message.obj = "仅移动数据流量情况下可用";
                    handler.sendMessage(message);
                    break;
                case "200083":
                    message.what = 0;
                    message.obj = "请确保数据流量已打开";
                    handler.sendMessage(message);
                    break;

                case "103414":
                    message.what = 0;
                    message.obj = jsonObject.getString("resultDesc");
                    handler.sendMessage(message);
                    break;

                // The only case that posts what 1; obj is the token when the result contains one.
                case "103000":
                    message.what = 1;
                    if (jsonObject.has("token")) {
                        message.obj = jsonObject.getString("token");
                    } else {
                        message.obj = "一键登录失败,请检查网络!";
                    }
                    handler.sendMessage(message);
                    break;

                case "330001":
                    message.what = 0;
                    message.obj = jsonObject.getString("resultDesc") + ",请切换网络运营商";
                    handler.sendMessage(message);
                    break;

                // Any code not listed above maps to the generic failure text.
                default:
                    message.what = 0;
                    message.obj = "一键登录失败,请检查网络!";
                    handler.sendMessage(message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
