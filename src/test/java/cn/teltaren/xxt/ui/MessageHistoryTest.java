/*
 * Logs a parent in through the login screen and seeds notes straight into ChatMessageDao. It then
 * opens two history screens filtered to one teacher, 1001. LaoshiShuoHistoryActivity, opened with
 * issend 2, shows that teacher's notes newest first, and a long press copies one.
 * MsgAndSmsHistoryActivity, opened by action with issend 1, shows the parent's notes to that
 * teacher oldest first and opens their receivers. Each test stores one more note that must be left
 * out.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import stubserver.StubServer;

/** Message history (the parent's "teacher says" and sent notes) from the user's own database. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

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

    /** Logs the parent in and waits for the contacts the login stores. */
    private static void loginParent() {
        // The policy flag is stored before the login screen starts, so it is already set when that
        // screen opens.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        AppDriver.next(AppDriver.login(login, "13900000001", "Parent123"), 10000);
        // The wait polls for the contact 1001 for up to 10000 ms. An SQLException is rethrown as
        // an AssertionError so it fails the test.
        AppDriver.waitFor(() -> {
            try {
                return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInformationById("1001") != null;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    /** A note as the sending or receiving side stores it: sendType 4, receivers separated by ";". */
    static void store(long senderId, String senderName, String receiverIds, String receiverNames, String text, long dt)
            throws SQLException {
        SendGroupsMsgBean msg = new SendGroupsMsgBean();
        msg.setSenderId(senderId);
        msg.setSenderName(senderName);
        // Receiver ids form a list where each id ends in ";", such as "2001;2002;". Receiver names
        // are comma-separated instead.
        msg.setReceiverId(receiverIds);
        msg.setRecevierName(receiverNames);
        msg.setContent(text);
        msg.setDt(dt);
        msg.setSendType(4);
        ChatMessageDao.getInstance(BaseApplication.getAppContext()).saveSendGroupsMsg(msg);
    }

    private static List<String> rows(Activity history) {
        ListView list = history.findViewById(R.id.msgHistory_listview);
        // Robolectric does not lay views out by itself. The list is measured and given a 320 by
        // 2000 frame so it creates its rows before texts reads them.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return AppDriver.texts(history);
    }

    @Test
    public void theTeachersNotesShowNewestFirst() throws SQLException {
        loginParent();
        // The dt values rise in order. The third note is from sender 1002, so only the first two
        // are 王老师's.
        store(1001, "王老师", "2001;", "张明家长", "明天春游，请带午饭", 1765000000000L);
        store(1001, "王老师", "2001;2002;", "张明家长,刘洋家长", "周五家长会", 1765100000000L);
        store(1002, "李老师", "2001;", "张明家长", "别班的通知", 1765200000000L);
        Activity history = AppDriver.start(new Intent(BaseApplication.getAppContext(), LaoshiShuoHistoryActivity.class)
                .putExtra("issend", 2).putExtra("receiverId", "1001").putExtra("name", "王老师"));
        List<String> texts = rows(history);
        assertTrue(texts.toString(), texts.contains("来自：王老师"));
        // Newest first means 周五家长会 must sit above 明天春游. A missing second text gives indexOf -1,
        // which also fails the comparison.
        assertTrue(texts.indexOf("周五家长会") >= 0 && texts.indexOf("周五家长会") < texts.indexOf("明天春游，请带午饭"));
        assertTrue(!texts.contains("别班的通知"));

        // a long press on a note offers to copy it
        ListView list = history.findViewById(R.id.msgHistory_listview);
        // The listener is called directly with child 0, the newest note, 周五家长会, which the
        // clipboard check expects.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The copy option is found in the popup window Robolectric recorded last, by its
        // public_popup_h_save id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.public_popup_h_save).performClick();
        assertEquals("周五家长会", ((ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("成功复制文本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentNotesShowOldestFirstAndTheirReceivers() throws SQLException {
        loginParent();
        store(2001, "张明家长", "1001;", "王老师", "张明今天请假", 1765000000000L);
        // 1001 is the second id in this note's receivers, so the filter must look past the first
        // id.
        store(2001, "张明家长", "1002;1001;", "李老师,王老师", "谢谢老师", 1765100000000L);
        // "11001;" contains 1001 as text, so leaving this note out shows the filter matches whole
        // ids.
        store(2001, "张明家长", "11001;", "别人", "不是发给王老师的", 1765200000000L);
        Activity history = AppDriver.start(new Intent("cn.teltaren.xxt.MsgAndSmsHistoryActivity")
                .putExtra("issend", 1).putExtra("receiverId", "1001").putExtra("name", "王老师"));
        List<String> texts = rows(history);
        assertTrue(texts.toString(), texts.contains("发给：王老师"));
        // Sent notes run oldest first, the reverse of the teacher's list.
        assertTrue(texts.indexOf("张明今天请假") >= 0 && texts.indexOf("张明今天请假") < texts.indexOf("谢谢老师"));
        assertTrue(!texts.contains("不是发给王老师的"));

        history.findViewById(R.id.receive_name).performClick();
        // Robolectric does not launch started activities itself, so the receivers screen is
        // started from the intent the click recorded.
        Activity receivers = AppDriver.start(shadowOf(history).getNextStartedActivity());
        assertEquals(1, ((android.widget.GridView) receivers.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
