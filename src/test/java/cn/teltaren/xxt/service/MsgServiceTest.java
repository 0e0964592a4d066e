package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ChatTest;
import cn.teltaren.xxt.ui.MainActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;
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

    /** The teacher (1001) writes to the parent (2001), as the teacher's chat sends it (100131). */
    private void teacherWrites(String text) {
        Map<String, Object> sent = new HashMap<>();
        sent.put("imSession", "gd.1.1001-gd.2.2001");
        sent.put("messageType", "txt");
        sent.put("txt", text);
        JSONObject sender = new JSONObject();
        sender.put("userId", "gd.1.1001");
        sender.put("userName", "王老师");
        sender.put("userType", 1);
        sent.put("sender", sender);
        server.store().messages().chat("100131", sent);
    }

    /** Opens the older main screen, which starts the service (startMsgService), and starts the service as Android would. */
    private static void startService() {
        // an ActivityGroup starts its tabs through ActivityThread, whose SDK-sandbox check Robolectric cannot answer
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // the services the home started before are not the one this test runs
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        AppDriver.open(MainActivity.class);
        AppDriver.runService(MsgService.class, 10000);
    }

    /** The texts the service stored, once it stored any. */
    private static List<String> stored() throws SQLException {
        AppDriver.waitFor(() -> {
            try {
                return !ChatMessageDao.getInstance(BaseApplication.getAppContext()).queryAll().isEmpty();
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 16000);
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : ChatMessageDao.getInstance(BaseApplication.getAppContext()).queryAll()) {
            assertEquals(1001, message.getSenderId());
            texts.add(message.getContent());
        }
        return texts;
    }

    @Test
    public void theTeachersMessagesAreFetchedAndStored() throws SQLException {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        teacherWrites("明天春游，请带午饭");
        teacherWrites("八点校门口集合");
        startService();
        assertEquals(List.of("明天春游，请带午饭", "八点校门口集合"), stored());
    }

    @Test
    public void startedWithNoOneLoggedInTheServiceStopsPolling() {
        // as the system restarts the sticky service after the user logged out
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MsgService.class));
        MsgService service = AppDriver.runService(MsgService.class, 10000);
        assertFalse(service.handler.hasCallbacks(service.pollTask));
    }

    @Test
    public void theParentsOwnMessageDoesNotComeBackAsIncoming() throws SQLException {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // the home loads the contacts once the privacy policy is accepted
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        ContactsInformation[] teacher = new ContactsInformation[1];
        AppDriver.waitFor(() -> (teacher[0] = ChatTest.find("王老师")) != null, 10000);
        NewsChatActivity1 chat = (NewsChatActivity1) AppDriver.start(new Intent(home, NewsChatActivity1.class)
                .putExtra("from_type", 300).putExtra("ContactsInformation", teacher[0]));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("老师好，张明今天请假");
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor(() -> server.store().messages().chats().size() == 1, 10000);
        teacherWrites("收到，祝早日康复");
        startService();
        assertEquals(List.of("收到，祝早日康复"), stored());
    }
}
