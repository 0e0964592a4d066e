/*
 * Opens NewsChatActivity directly with the extras a chat session needs, sends one text, and checks
 * three places: the local message table, the screen and the stub server's chat log. The ids are
 * built from the signed-in role so that they match the ones the app writes for itself.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import stubserver.StubServer;

/** The older chat screen, opened by its class with a session's extras: a text is sent (100131), shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class OlderChatTest {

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

    /**
     * Reads the local records of one chat session. The DAO's checked SQLException becomes an
     * AssertionError so that the helper can be called inside waitFor lambdas.
     */
    private static List<MessageRecordBean> stored(String session) {
        try {
            return MessageRecordDBHelper.getInstance(BaseApplication.getAppContext()).queryAllMessageRecord("chat", session);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTextIsSentShownAndStored() {
        Role role = AppDriver.signIn(server.store(), "13900000001");
        // A user id has the form areaAbb.userType.userId. The teacher reuses the same area with
        // type 1 and user 1001, so for area A the session reads A.type.id-A.1.1001.
        String me = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId();
        String teacher = role.getAreaAbb() + ".1.1001";
        String session = me + "-" + teacher;
        NewsChatActivity chat = (NewsChatActivity) AppDriver.start(new Intent(BaseApplication.getAppContext(), NewsChatActivity.class)
                .putExtra("type", "chat").putExtra("sessionId", session).putExtra("senderId", me)
                .putExtra("receiverId", teacher).putExtra("name", "王老师"));
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("老师好，作业已完成");
        chat.findViewById(R.id.chat_btn_send).performClick();
        // The table is polled until exactly one record exists and its status is 1, the value this
        // test accepts as sent.
        AppDriver.waitFor(() -> stored(session).size() == 1 && stored(session).get(0).getStatus() == 1, 10000);
        assertTrue(AppDriver.texts(chat).contains("老师好，作业已完成"));
        // The server's first chat must carry the same session id and text, which ties the stored
        // row to the message that was sent.
        JSONObject kept = server.store().messages().chats().get(0);
        assertEquals(session, kept.getString("imSession"));
        assertEquals("老师好，作业已完成", kept.getString("content"));
    }
}
