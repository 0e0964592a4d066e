package cn.torsalio.im.mqtt.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.xxt.AppDriver;
import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.preferences.IMAppPreferences;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/** Push over MQTT: the IM service connects to the broker, and a message for the user reaches its store and listeners. */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private static final String CLIENT_ID = "gd::2003::Android::1";

    private StubServer server;
    private Server broker;
    private Application app;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
        app = RuntimeEnvironment.getApplication();
        // what the IM SDK keeps after the login: server, account, client id, topics, service on
        AppDriver.imSignedIn("2003");
        // the app's message service listens as LoadDataService does
        IMManager im = IMManager.getInstance(app);
        im.addAllMessageListener(app, (context, content, bizSystem) -> received.add(content));
        im.addConnectStatusListener(app, (code, msg) -> statuses.add(code));
        im.register(app);
        // the keep-alive alarm's broadcast starts the service
        app.sendBroadcast(new Intent(IMConstants.MQTT_CORESERVICE_ACTION));
        AppDriver.nextService(5000);
        AppDriver.waitFor(() -> MqttManagerService.mqttClient != null && MqttManagerService.mqttClient.isConnected()
                && broker.listConnectedClients().size() == 1, 10000);
        AppDriver.waitFor(() -> statuses.size() > 2, 5000); // connecting, connected, subscribed
    }

    @After
    public void stop() throws Exception {
        MqttManagerService.mqttClient.disconnect();
        broker.stopServer();
        server.stop();
    }

    private static JSONObject chat(String text) {
        JSONObject packet = new JSONObject();
        packet.put("to", "/u/2003");
        packet.put("from", "2001");
        packet.put("bizSys", "chat");
        packet.put("bizType", "private");
        packet.put("payload", "{\"content\":\"" + text + "\"}");
        return packet;
    }

    @Test
    public void aMessagePublishedForTheUserIsStoredAndHandedToTheApp() {
        JSONObject sent = server.store().messages().send(chat("明天春游"));
        AppDriver.waitFor(() -> !received.isEmpty(), 10000);
        assertTrue(received.get(0).contains("明天春游"));
        assertNotNull(IMDAOManager.getManagerInstance(app).selectMessageByMuuid(sent.getString("muuid")));
        assertEquals(1, IMAccountPreferences.getInstance(app).getTopicSeq("/u/2003"));
    }

    @Test
    public void messagesMissedWhileAwayAreFetchedWhenTheNextOneArrives() {
        JSONObject first = chat("一");
        first.put("topic", "/u/2003");
        server.store().messages().sendOffline(first);
        JSONObject third = server.store().messages().send(chat("三"));
        AppDriver.waitFor(() -> IMAccountPreferences.getInstance(app).getTopicSeq("/u/2003") == 2, 10000);
        assertNotNull(IMDAOManager.getManagerInstance(app).selectMessageByMuuid(first.getString("muuid")));
        assertNotNull(IMDAOManager.getManagerInstance(app).selectMessageByMuuid(third.getString("muuid")));
    }

    @Test
    public void aKickOrderForThisClientStopsThePushService() {
        JSONObject kick = new JSONObject();
        kick.put("to", "/u/2003");
        kick.put("bizSys", "im-sys");
        kick.put("bizType", "kick");
        kick.put("payload", "{\"clientId\":\"" + CLIENT_ID + "\",\"reason\":\"另一台设备登录\"}");
        server.store().messages().send(kick);
        AppDriver.waitFor(() -> statuses.contains(ConnectionStatus.CONNECTION_CONFLICT.ordinal()), 10000);
        assertFalse(IMAppPreferences.getInstance(app).getMqttServiceStart());
        assertTrue(received.isEmpty());
    }
}
