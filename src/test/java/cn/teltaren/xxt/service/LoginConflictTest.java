/*
 * Signs a parent in and lets the IM client subscribe to a local MQTT broker. The server then sends
 * a kick order carrying this device's client id. The test waits for the app to start
 * DialogActivity, checks that the push service is marked stopped, opens that notice, and follows
 * its button to the login screen. The broker and the HTTP server are started per test and stopped
 * in reverse order.
 */
package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.DialogActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.torsalio.im.preferences.IMAppPreferences;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/** Kicked off by a login elsewhere: the push service's conflict status opens the forced-offline notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginConflictTest {

    private StubServer server;
    private Server broker;

    @Before
    public void start() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // The broker listens on Messages.BROKER_PORT, apart from the HTTP server's default port.
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
    }

    @After
    public void stop() {
        broker.stopServer();
        server.stop();
    }

    @Test
    public void aKickForThisDeviceShowsTheNoticeWhichLeadsToTheLoginScreen() {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        AppDriver.agreePolicy(home);
        // The kick is sent only after the subscription is in place, since an MQTT message
        // published earlier would not reach the client.
        AppDriver.imSubscribed(15000);
        Application app = RuntimeEnvironment.getApplication();
        // the IM server's order when the account signs in on another device: this device's client id
        JSONObject kick = new JSONObject();
        kick.put("to", "/u/2001");
        kick.put("bizSys", "im-sys");
        kick.put("bizType", "kick");
        // The clientId is read from this device's stored preferences, so the kick names this very
        // client. The reason text is carried but never checked.
        kick.put("payload", "{\"clientId\":\"" + IMAppPreferences.getInstance(app).getClientId() + "\",\"reason\":\"另一台设备登录\"}");
        server.store().messages().send(kick);
        final Intent[] started = new Intent[1];
        // Started activities are taken off the queue one at a time until one resolves to
        // DialogActivity, so other starts made meanwhile are skipped. started[0] keeps the match.
        AppDriver.waitFor(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null
                && DialogActivity.class.getName().equals(app.getPackageManager().resolveActivity(started[0], 0).activityInfo.name), 10000);
        // By the time the notice has been started, the MQTT service flag is already cleared.
        assertFalse(IMAppPreferences.getInstance(app).getMqttServiceStart());
        Activity notice = AppDriver.start(started[0]);
        assertTrue(AppDriver.texts(notice).containsAll(List.of("下线提醒", notice.getString(R.string.login_conflict))));

        // Back is consumed, since onKeyDown returns true, so the notice does not go away without
        // its button.
        assertTrue(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppDriver.click(notice, "知道了");
        Activity login = AppDriver.next(notice, 5000);
        assertTrue(login instanceof NewsLoginActivity);
        // The login screen arrives with isSharedSuccess set to "delete".
        assertEquals("delete", login.getIntent().getStringExtra("isSharedSuccess"));
    }
}
