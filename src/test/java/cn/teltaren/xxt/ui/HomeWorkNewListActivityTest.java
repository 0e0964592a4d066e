/*
 * Stores one sendType 7 group message for a signed-in user through ChatMessageDao and checks that
 * it counts as unread. It then drives HomeWorkNewListActivity through its whole lifecycle with an
 * ActivityController. The page must list exactly that message's text. After the back button and
 * pause, stop and destroy, the unread count of the latest type-7 message must be zero.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import stubserver.StubServer;

/** The new-homework reminders page lists the homework reminders kept for the user and counts them seen on leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkNewListActivityTest {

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
    public void theRemindersAreListedAndSeenOnLeaving() throws Exception {
        AppDriver.signIn(server.store(), "13900000001");
        ChatMessageDao messages = ChatMessageDao.getInstance(BaseApplication.getAppContext());
        SendGroupsMsgBean reminder = new SendGroupsMsgBean();
        reminder.setSendType(7);
        reminder.setSenderId(1001);
        reminder.setContent("语文：背诵第三课");
        reminder.setDt(1765700000000L);
        messages.saveSendGroupsMsg(reminder);
        // The unread count is checked before the page opens, so the later zero shows the page
        // cleared it, not the save.
        assertEquals(1, messages.getLatestMessage(7).getUnreadcount());

        // setup() runs create, start, postCreate, resume and visible, so the list is filled before
        // the assertions. The controller is kept to drive the later lifecycle steps.
        ActivityController<HomeWorkNewListActivity> started = Robolectric.buildActivity(HomeWorkNewListActivity.class,
                new Intent(BaseApplication.getAppContext(), HomeWorkNewListActivity.class)).setup();
        Activity page = started.get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.homework_listview)).getRefreshableView();
        assertEquals(1, AppDriver.items(list).getCount());
        assertTrue(AppDriver.texts(page).contains("语文：背诵第三课"));

        page.findViewById(R.id.btn_back).performClick();
        // Robolectric does not move an activity through its lifecycle when it finishes. Pause,
        // stop and destroy are driven here so that whichever callback marks the reminders seen has
        // run.
        started.pause().stop().destroy();
        assertEquals(0, messages.getLatestMessage(7).getUnreadcount());
    }
}
