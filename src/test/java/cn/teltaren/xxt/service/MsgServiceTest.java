package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** The message service polls the message list (10011) and keeps what it fetches in the user's database. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTeachersMessageIsFetchedAndStored() throws Exception {
        Role parent = AppDriver.signIn(server.store(), "13900000001");
        // the teacher writes to the parent, as the teacher's chat sends it (100131)
        Map<String, Object> sent = new HashMap<>();
        sent.put("imSession", parent.getAreaAbb() + ".1.1001-" + parent.getAreaAbb() + ".2." + parent.getUserId());
        sent.put("messageType", "txt");
        sent.put("txt", "明天春游，请带午饭");
        JSONObject sender = new JSONObject();
        sender.put("userId", "1001");
        sender.put("userName", "王老师");
        sent.put("sender", sender);
        server.store().messages().chat("100131", sent);

        // started as the main screen starts it (startMsgService)
        Robolectric.buildService(MsgService.class, new Intent(BaseApplication.getAppContext(), MsgService.class))
                .create().startCommand(0, 1);
        SharedPreferences dt = BaseApplication.getAppContext().getSharedPreferences("msgdt.xml", Context.MODE_PRIVATE);
        AppDriver.waitFor(() -> !"0".equals(dt.getString("dt", "0")), 10000);
        // the next sync stores the fetched message; the poll after it asks from the new dt and gets nothing new
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Thread.sleep(500);
        }
        List<ChatMessage> kept = ChatMessageDao.getInstance(BaseApplication.getAppContext()).queryAll();
        assertEquals(1, kept.size());
        assertEquals("明天春游，请带午饭", kept.get(0).getContent());
        assertEquals(1001, kept.get(0).getSenderId());
        assertTrue(Long.parseLong(dt.getString("dt", "0")) > 0);
    }
}
