/*
 * Process-wide singleton that starts and stops three push channels together: the XMPP push
 * service, the MQTT-based IM service through IMSDK, and LoadDataService. The first getInstance
 * call registers the IM listeners once, using the application context so no Activity is held.
 * startService reads the server settings from ConfigRead and the user from BaseApplication's
 * current role and session. stopService stops all three.
 */
package cn.teltaren.xxt.xmppcore;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import cn.teltaren.ssp.xxtUitl.XmppConstants;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.service.LoadDataService;
import cn.teltaren.xxt.service.LoginConflictListener;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.im.mqtt.manager.IMSDK;

/**
 * 消息推送（长连接）服务的启动与停止：XMPP 推送服务（以 XmppConstants.SERVICE_NAME 为 action 在本应用内查找），
 * IM 推送（IMSDK，账号为当前角色、密码为会话）与接收 IM 消息的消息服务 LoadDataService。
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final Context context;

    private ServiceManager(Context context) {
        this.context = context.getApplicationContext();
        // IM 的监听（本进程一次）：收到的消息交给消息服务，连接冲突（在别处登录）时打开下线提醒
        IMManager im = IMManager.getInstance(this.context);
        // The content is a JSON array of IMMessageEntity. It is copied into an ArrayList because
        // putExtra needs a Serializable value, and it is broadcast as "newdata" under
        // ACTION_NEW_DATA.
        im.addAllMessageListener(this.context, (c, content, bizSystem) -> c.sendBroadcast(new Intent(ActionNames.ACTION_NEW_DATA)
                .putExtra("newdata", new ArrayList<IMMessageEntity>(JSON.parseArray(content, IMMessageEntity.class)))));
        im.addConnectStatusListener(this.context, new LoginConflictListener(this.context));
        im.register(this.context);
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
        // The XMPP service starts first; ConfigRead is then parsed so the IM host, port and API
        // address are current.
        context.startService(getServiceIntent());
        ConfigRead config = ConfigRead.getInstance(context);
        config.parsingConfig();
        IMConfiguration configuration = new IMConfiguration();
        configuration.setImHost(config.getImHost());
        configuration.setImPort(config.getImPort());
        Role role = BaseApplication.getRole();
        String userId = String.valueOf(role.getUserId());
        // The role's user id is passed as both the account and the token, and the session as the
        // password. If IMSDK fails to build a client id it returns early, but LoadDataService
        // below is still started.
        IMSDK.startService(context, configuration, config.getAddress(), role.getAreaAbb(), userId, userId,
                BaseApplication.getSession());
        context.startService(new Intent(context, LoadDataService.class));
    }

    /**
     * 停止推送服务。
     */
    public void stopService() {
        context.stopService(getServiceIntent());
        IMSDK.stopService(context);
        context.stopService(new Intent(context, LoadDataService.class));
    }

    private Intent getServiceIntent() {
        Intent intent = new Intent(XmppConstants.SERVICE_NAME);
        // Binding the action to this package makes the intent explicit, which Android requires for
        // starting services.
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
