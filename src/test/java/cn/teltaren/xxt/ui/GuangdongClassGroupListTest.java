/*
 * Opens the class-group list by its action for a teacher of two classes. Picking a row has to open
 * a CommunicationActivity that shows that row's group name. The list is filled from the contact
 * book that loginWithContacts loads.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.pcg.activity.CommunicationActivity;
import stubserver.StubServer;

/** The GD class-group list: the class groups of the contact book, each opening its group chat. */
@RunWith(RobolectricTestRunner.class)
public class GuangdongClassGroupListTest {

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
    public void aTeacherOfTwoClassesPicksAClassGroupAndItsChatOpens() {
        ContactBookTest.loginWithContacts("13800000001", "Teach1234");
        Activity groups = AppDriver.start(new Intent("cn.teltaren.xxt.GuangdongClassGroupListActivity"));
        ListView list = groups.findViewById(R.id.msg_listview);
        ListAdapter rows = list.getAdapter();
        // Two rows, one for each class of this teacher; until then the adapter may still be empty.
        AppDriver.waitFor(() -> rows.getCount() == 2, 5000);
        SendGroupsMsgBean second = (SendGroupsMsgBean) rows.getItem(1);
        // A row view is built through the adapter and clicked at position 1 with id 1.
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        Activity chat = AppDriver.next(groups, 5000);
        assertTrue(chat instanceof CommunicationActivity);
        // Any text on the chat screen may carry the name, so the test searches AppDriver.texts.
        assertTrue(AppDriver.texts(chat).contains(second.getGroupName()));
    }
}
