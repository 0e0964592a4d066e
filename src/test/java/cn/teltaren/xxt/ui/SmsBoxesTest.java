/*
 * Drives the SMS box screen (ShowMsgAndSmsActivity) through its list rows and buttons. Each test
 * starts a fresh app process and a local server, signs a user in through AppDriver, seeds stored
 * notes and opens the screen. The teacher test steps through the received rows, the history
 * screen, the sent rows and the create button in that order, all on the same list view. The parent
 * test checks the screen's empty state.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import stubserver.StubServer;

/** The older SMS boxes (ShowMsgAndSmsActivity) over the notes (sendType 4) in the user's database. */
@RunWith(RobolectricTestRunner.class)
public class SmsBoxesTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        // The port is fixed, so stopServer must release it before the next test starts a server
        // again.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTeacherSeesEachCorrespondentOnceAndOpensTheirHistory() throws SQLException {
        AppDriver.signIn(server.store(), "13800000001");
        // Three notes from the teacher (two to one parent, one to another) and one from a parent
        // back to the teacher, each with its own timestamp, so the later of the two notes to the
        // same parent can be told apart.
        MessageHistoryTest.store(1001, "王老师", "2001;", "张明家长", "明天春游", 1765000000000L);
        MessageHistoryTest.store(1001, "王老师", "2001;", "张明家长", "周五家长会", 1765100000000L);
        MessageHistoryTest.store(1001, "王老师", "2002;", "刘洋家长", "请交表格", 1765050000000L);
        MessageHistoryTest.store(2001, "张明家长", "1001;", "王老师", "张明今天请假", 1765200000000L);
        Activity boxes = AppDriver.start(new Intent(BaseApplication.getAppContext(), ShowMsgAndSmsActivity.class));
        ListView list = boxes.findViewById(R.id.msg_listview);
        // Only the parent's note is addressed to this user, so the received rows hold just one
        // correspondent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张明今天请假", AppDriver.rowText(list, 0, R.id.sms_history_content));

        // Tapping the row opens that correspondent's history, and AppDriver.next waits up to 5000
        // ms for the started screen.
        AppDriver.tapItem(list, 0);
        Activity history = AppDriver.next(boxes, 5000);
        assertTrue(history instanceof MsgAndSmsHistoryActivity);
        assertTrue(AppDriver.texts(history).contains("来自：张明家长"));

        // The sendMsg button refills the same list with the notes this user sent: two
        // correspondents, where the one who got two notes appears once with the later content.
        boxes.findViewById(R.id.sendMsg).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("刘洋家长", AppDriver.rowText(list, 0, R.id.sms_history_name));
        assertEquals("周五家长会", AppDriver.rowText(list, 1, R.id.sms_history_content));

        boxes.findViewById(R.id.create_msgBtn).performClick();
        // The create button starts its screen by an action string, so the test checks the intent's
        // action rather than an activity class.
        assertEquals("cn.teltaren.xxt.TeacherCreateMsgNotifyActivityFJ", AppDriver.nextStarted(boxes, 5000).getAction());
    }

    @Test
    public void aParentWithoutNotesSeesTheEmptyInbox() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity boxes = AppDriver.start(new Intent(BaseApplication.getAppContext(), ShowMsgAndSmsActivity.class));
        // For a parent the create button is hidden, and with no notes the list is hidden and
        // replaced by the no-data text.
        assertEquals(View.GONE, boxes.findViewById(R.id.create_msgBtn).getVisibility());
        assertEquals(View.GONE, boxes.findViewById(R.id.msg_listview).getVisibility());
        assertEquals("还没收到新短信", AppDriver.text(boxes, R.id.nodata_text));
    }
}
