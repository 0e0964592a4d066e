/*
 * Runs the app's IM push under Robolectric against a stub server and a local Moquette MQTT broker,
 * checking that chats for the parent reach the chat store. Each test starts both servers, logs in
 * from the launcher and waits until the push has subscribed its topics. chat() builds the packet
 * the server keeps for the parent's topic /u/2001. One test publishes a chat live through the
 * server's message store and waits for both the stored row and the ACTION_DATA_CHANGED broadcast.
 * The other stores a chat offline before login, so the push must fetch it at start-up, and checks
 * that the topic's sequence moved to 1. stop() shuts down broker and server so the next test can
 * bind the same ports.
 */
package cn.torsalio.im.mqtt.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.preferences.IMAccountPreferences;
import io.moquette.broker.Server;
import stubserver.Messages;
import stubserver.StubServer;

/**
 * Push over MQTT: the login starts the IM push, which takes the user's topics from the server and
 * the messages kept on them, connects to the broker and hands each message to the message service.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private StubServer server;
    private Server broker;
    /**
     * The Robolectric application, used both for DAO lookups and for registering the receiver.
     */
    private Application app;

    @Before
    public void start() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        broker = AppDriver.startBroker(Messages.BROKER_PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        broker.stopServer();
        server.stop();
    }

    /** A chat of the class teacher to the parent (2001), as the IM server keeps it on the parent's topic. */
    private static JSONObject chat(String text) {
        JSONObject packet = new JSONObject();
        // The topic of parent 2001; the payload below names the same receiver, 2001, and sender
        // 1001.
        packet.put("to", "/u/2001");
        packet.put("from", "1001");
        packet.put("bizSys", "chat");
        packet.put("bizType", "private");
        packet.put("payload", "{\"content\":\"" + text + "\",\"senderId\":1001,\"senderName\":\"王老师\","
                + "\"receiverId\":\"2001\",\"groupId\":\"0\",\"sendType\":1}");
        return packet;
    }

    /** The parent's way in from the launcher; the home's start of the push runs until its topics are subscribed. */
    private static void login() {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        AppDriver.agreePolicy(home);
        // Blocks up to 15000 ms until the topics are subscribed, so a message published after
        // login() meets a live subscription.
        AppDriver.imSubscribed(15000);
    }

    /**
     * Every stored ChatMessage; any failure is rethrown as AssertionError so this can run inside
     * the waitFor lambda.
     */
    private List<ChatMessage> kept() {
        try {
            return ChatMessageDao.getInstance(app).queryAll();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aChatPublishedForTheParentIsStoredAndTheMessageHomesAreTold() {
        login();
        // the message homes listen for the message service's word that the messages changed
        List<Intent> changed = new CopyOnWriteArrayList<>();
        // Registered before the chat is sent, so the broadcast cannot fire before anyone listens.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.add(intent);
            }
        }, new IntentFilter(ActionNames.ACTION_DATA_CHANGED));
        // The returned packet carries the muuid under which the message was sent; it is read back
        // below.
        JSONObject sent = server.store().messages().send(chat("明天春游"));
        // Both counts must be exactly 1, which also catches a message that is stored twice or
        // announced twice.
        AppDriver.waitFor(() -> kept().size() == 1 && changed.size() == 1, 10000);
        // The muuid is looked up in the IM layer's own store, which is separate from the
        // ChatMessageDao rows counted above.
        assertNotNull(IMDAOManager.getManagerInstance(app).selectMessageByMuuid(sent.getString("muuid")));
        assertEquals("明天春游", kept().get(0).getContent());
        // The default false means that a broadcast without this extra fails the test.
        assertTrue(changed.get(0).getBooleanExtra("HasDateChange", false));
    }

    @Test
    public void aChatKeptWhileThePushWasOffIsFetchedAtItsStart() {
        JSONObject first = chat("明天春游");
        first.put("topic", "/u/2001");
        // Stored before login, so only the push's fetch at start-up can deliver it.
        server.store().messages().sendOffline(first);
        login();
        AppDriver.waitFor(() -> kept().size() == 1, 10000);
        assertNotNull(IMDAOManager.getManagerInstance(app).selectMessageByMuuid(first.getString("muuid")));
        // One kept message on /u/2001 has been fetched, so the saved sequence for that topic is 1.
        assertEquals(1, IMAccountPreferences.getInstance(app).getTopicSeq("/u/2001"));
        assertEquals("明天春游", kept().get(0).getContent());
    }
}
