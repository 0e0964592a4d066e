/*
 * Tests GruopChatMsgActivity opened by its action with a "type" extra. With "1" it lists
 * one-to-one chats read through ChatMessageDao; with "istudy" it lists topics stored through
 * DatabaseHelper. Each test signs in through the server store and writes its messages or topics
 * straight into the local database before the screen starts. Another test runs the screen to
 * destroy and checks that its SmsReceiver was unregistered.
 */
package cn.teltaren.xxt.ui.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;
import stubserver.StubServer;

/** The one-to-one list that a chat push's notification opens (action GruopChatMsgActivity, type "1"). */
@RunWith(RobolectricTestRunner.class)
public class GruopChatMsgActivityTest {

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
     * Saves a message from sender 1001 to receiver "2001", with group "0" and send type 1. dt
     * gives the message time, so the later call is the latest message.
     */
    private static void received(String content, long dt) throws SQLException {
        SendGroupsMsgBean msg = new SendGroupsMsgBean();
        msg.setSenderId(1001);
        msg.setSenderName("王老师");
        msg.setReceiverId("2001");
        msg.setGropuId("0");
        msg.setSendType(1);
        msg.setContent(content);
        msg.setDt(dt);
        ChatMessageDao.getInstance(BaseApplication.getAppContext()).saveSendGroupsMsg(msg);
    }

    @Test
    public void aChatShowsItsUnreadCountUntilTapped() throws SQLException {
        AppDriver.signIn(server.store(), "13900000001");
        received("明天带尺子", 1000);
        received("记得复习第三课", 2000);
        GruopChatMsgActivity screen = (GruopChatMsgActivity) AppDriver.start(
                new Intent("cn.teltaren.xxt.GruopChatMsgActivity").putExtra("type", "1"));
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("记得复习第三课"), 5000);
        // The row shows the sender's name and an unread count of 2, one for each saved message.
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("留言", "王老师", "2")));
        ListView list = ((NoScrollPullToRefreshSwipeListView) screen.findViewById(R.id.msg_listview)).getRefreshableView();
        // The first chat row comes right after the header views.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        // the teacher is not in the contact book yet (no contacts loaded)
        assertEquals("请先加载通讯录！", ShadowToast.getTextOfLatestToast());
        // Tapping cleared the unread count of the first one-to-one chat, even though the contact
        // book check refused to open the chat.
        assertEquals(0, ChatMessageDao.getInstance(screen).getDanliaoChatList().get(0).getCount());
    }

    @Test
    public void closingTheListUnregistersItsReceiver() {
        AppDriver.signIn(server.store(), "13900000001");
        ActivityController<GruopChatMsgActivity> screen = Robolectric.buildActivity(GruopChatMsgActivity.class,
                new Intent("cn.teltaren.xxt.GruopChatMsgActivity").putExtra("type", "1")).setup();
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof GruopChatMsgActivity.SmsReceiver));
    }

    @Test
    public void theStudyMessageListShowsItsTopics() throws SQLException {
        Role parent = AppDriver.signIn(server.store(), "13900000001");
        IStudyMessBean topic = new IStudyMessBean();
        // The topic belongs to the signed-in parent's user id, so the list for that user includes
        // it.
        topic.setUserId(parent.getUserId());
        topic.setATitle("如何培养孩子的阅读习惯");
        topic.setDateCreate(1000);
        DatabaseHelper.getInstance(BaseApplication.getAppContext()).<IStudyMessBean>getClassDao(IStudyMessBean.class).create(topic);
        GruopChatMsgActivity screen = (GruopChatMsgActivity) AppDriver.start(
                new Intent("cn.teltaren.xxt.GruopChatMsgActivity").putExtra("type", "istudy"));
        AppDriver.waitFor(() -> AppDriver.texts(screen).contains("如何培养孩子的阅读习惯"), 5000);
        // The topic list shows its "热门话题" heading next to the topic title.
        assertTrue(AppDriver.texts(screen).contains("热门话题"));
    }
}
