package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.DialogActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.torsalio.im.mqtt.manager.IMConstants;
import cn.torsalio.im.mqtt.manager.IMManager;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/** Kicked off by a login elsewhere: the push service's conflict status opens the forced-offline notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginConflictTest {

    private static final String CLIENT_ID = "gd::2001::Android::1";

    private StubServer server;
    private Server broker;
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
        AppDriver.signIn(server.store(), "13900000001");
        Application app = RuntimeEnvironment.getApplication();
        // what the IM SDK keeps after the login, as MqttPushTest sets it
        AppDriver.imSignedIn("2001");
        IMManager im = IMManager.getInstance(app);
        LoginConflictListener conflict = new LoginConflictListener(app);
        im.addConnectStatusListener(app, (code, msg) -> {
            statuses.add(code);
            conflict.onConnectStatusCallBack(code, msg);
        });
        im.register(app);
        app.sendBroadcast(new Intent(IMConstants.MQTT_CORESERVICE_ACTION));
        AppDriver.nextService(5000);
        AppDriver.waitFor(() -> broker.listConnectedClients().size() == 1 && statuses.size() > 2, 10000);
    }

    @After
    public void stop() {
        broker.stopServer();
        server.stop();
    }

    @Test
    public void aKickForThisDeviceShowsTheNoticeWhichLeadsToTheLoginScreen() {
        JSONObject kick = new JSONObject();
        kick.put("to", "/u/2001");
        kick.put("bizSys", "im-sys");
        kick.put("bizType", "kick");
        kick.put("payload", "{\"clientId\":\"" + CLIENT_ID + "\",\"reason\":\"另一台设备登录\"}");
        server.store().messages().send(kick);
        final Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 10000);
        Activity notice = AppDriver.start(started[0]);
        assertTrue(notice instanceof DialogActivity);
        assertTrue(AppDriver.texts(notice).containsAll(List.of("下线提醒", notice.getString(R.string.login_conflict))));

        assertTrue(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppDriver.click(notice, "知道了");
        assertEquals(112, BaseApplication.getRole().getUserId());
        Activity login = AppDriver.next(notice, 5000);
        assertTrue(login instanceof NewsLoginActivity);
        assertEquals("delete", login.getIntent().getStringExtra("isSharedSuccess"));
    }
}
