package cn.teltaren.xxt.xmppcore;

import android.content.Context;
import android.content.Intent;

import cn.teltaren.ssp.xxtUitl.XmppConstants;

/**
 * 消息推送（长连接）服务的启动与停止。服务以 XmppConstants.SERVICE_NAME 为 action 在本应用内查找。
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final Context context;

    private ServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /**
     * 启动推送服务。
     */
    public void startService() {
        context.startService(getServiceIntent());
    }

    /**
     * 停止推送服务。
     */
    public void stopService() {
        context.stopService(getServiceIntent());
    }

    private Intent getServiceIntent() {
        Intent intent = new Intent(XmppConstants.SERVICE_NAME);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
