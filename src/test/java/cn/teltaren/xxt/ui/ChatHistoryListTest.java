/*
 * Robolectric tests for GroupAndOneListActivity, fed by messages written straight into the local
 * store through ChatMessageDao before the screen starts. The sendType extra chooses what the
 * screen lists. One test checks that chats fold into one row per conversation. The other checks
 * that clicking a teacher's note starts the history screen for that sender and marks the message
 * as read.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;
import stubserver.StubServer;

/** The older chat and teacher's-notes list (GroupAndOneListActivity), opened by its class over the stored messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryListTest {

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
     * Saves one message for receiver 2001 in the fixed class through the DAO. It must run before
     * the screen starts, so the screen finds the message when it loads.
     */
    private static SendGroupsMsgBean stored(long sender, String name, String group, int sendType, String content, long dt)
            throws SQLException {
        SendGroupsMsgBean msg = new SendGroupsMsgBean();
        msg.setSenderId(sender);
        msg.setSenderName(name);
        msg.setReceiverId("2001");
        msg.setGropuId(group);
        msg.setGroupName("初一(1)班");
        msg.setSendType(sendType);
        msg.setContent(content);
        msg.setDt(dt);
        ChatMessageDao.getInstance(BaseApplication.getAppContext()).saveSendGroupsMsg(msg);
        return msg;
    }

    private static ListView list(GroupAndOneListActivity screen) {
        return ((NoScrollPullToRefreshSwipeListView) screen.findViewById(R.id.msg_listview)).getRefreshableView();
    }

    @Test
    public void chatsShowTheLatestMessageOfEachConversation() throws SQLException {
        AppDriver.signIn(server.store(), "13900000001");
        // Two messages from 1001 in group "0" (dt 1000 and 2000) and one from 1002 in another
        // group make two conversations. The row for 1001 must show the dt 2000 text.
        stored(1001, "王老师", "0", 1, "明天带尺子", 1000);
        stored(1001, "王老师", "0", 1, "记得复习第三课", 2000);
        stored(1002, "李老师", "9310101", 3, "班会改到周五", 1500);
        GroupAndOneListActivity screen = (GroupAndOneListActivity) AppDriver.start(
                new Intent(BaseApplication.getAppContext(), GroupAndOneListActivity.class).putExtra("sendType", "22"));
        // Two rows, not three: one for each conversation.
        assertEquals(2, AppDriver.items(list(screen)).getCount());
        assertTrue(AppDriver.texts(screen).contains("聊天"));
        assertTrue(AppDriver.texts(screen).containsAll(java.util.Arrays.asList("王老师", "记得复习第三课", "初一(1)班", "班会改到周五")));
    }

    @Test
    public void aTeachersNoteOpensItsHistoryAndIsRead() throws SQLException {
        AppDriver.signIn(server.store(), "13900000001");
        stored(1001, "王老师", "0", 4, "今天作业较多", 1000);
        GroupAndOneListActivity screen = (GroupAndOneListActivity) AppDriver.start(
                new Intent(BaseApplication.getAppContext(), GroupAndOneListActivity.class).putExtra("sendType", "4"));
        assertTrue(AppDriver.texts(screen).contains("老师说"));
        ListView list = list(screen);
        // Skips the header views so the click lands on the first message row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent next = AppDriver.nextStarted(screen, 5000);
        assertEquals(LaoshiShuoHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("receiverId"));
        // After the click, the stored note from 1001 reads as read (1).
        assertEquals(1, ChatMessageDao.getInstance(screen).getReceivedMessages("1001", 4).get(0).getIsReaded());
    }
}
