/*
 * Runs two users of the app one after the other in the same Robolectric process, with a StubServer
 * and an XmppServer sharing one store, to check that what one user sends reaches the other's
 * conversation list. The sender logs in through the launcher and sends messages. nextUserReceives
 * then logs the sender out, logs the receiver in, and keeps running the app's services until the
 * session row in SessionDBHelper has the expected unread count. The tests then read that row, or
 * open the list and the chat, and check that opening a chat clears the count.
 */
package cn.teltaren.xxt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;


import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ChatTest;
import cn.teltaren.xxt.ui.HomeActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;
import stubserver.StubServer;
import stubserver.XmppServer;

/**
 * The conversation list (HudongMsgFragment): what one user sends (100131) the server pushes to its
 * receivers, in whose list it shows with its unread count and opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    private StubServer server;
    private XmppServer xmpp;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Both servers use the same store, so a message recorded through one can be delivered by
        // the other.
        xmpp = XmppServer.start(server.store(), XmppServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        xmpp.stop();
        server.stop();
    }

    private static List<String> rows(Activity screen, ListView list) {
        // A ListView only creates row views during layout, so it is measured and laid out at 320
        // by 2000 pixels before texts are read; the tall height lets every row be created.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return AppDriver.texts(screen);
    }

    /**
     * SQLException is turned into an AssertionError so the helper can be called inside waitFor
     * lambdas, which cannot throw checked exceptions; the same holds for session and groups.
     */
    private static ContactsInformation contact(String id) {
        try {
            return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInformationById(id);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static SessionBean session(String id) {
        try {
            return SessionDBHelper.getInstance(BaseApplication.getAppContext()).queryNewSessionById(id);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The parent writes two texts and a picture to 王老师 in the chat the contact's page opens. */
    private void parentWritesToTheTeacher() throws IOException {
        // The contact book fills in after login, so the chat is opened only once contact 1001 is
        // present.
        AppDriver.waitFor(() -> contact("1001") != null, 10000);
        NewsChatActivity1 chat = (NewsChatActivity1) AppDriver.start(new Intent(BaseApplication.getAppContext(), NewsChatActivity1.class)
                .putExtra("from_type", 300).putExtra("ContactsInformation", contact("1001")));
        for (String text : new String[] {"王老师好", "张明今天请假"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            // Each text is waited for in the store before the next one is typed, which keeps the
            // stored order the same as the sending order.
            AppDriver.waitFor(() -> server.store().messages().chats().stream().anyMatch(m -> text.equals(m.getString("content"))), 10000);
        }
        ChatTest.pickPicture(chat);
        // Two texts and the picture make three stored chat messages.
        AppDriver.waitFor(() -> server.store().messages().chats().size() == 3, 10000);
    }

    /** A user's way in from the launcher; its home's work after login (the push among it) runs. */
    private static Activity home(String phone, String password) {
        Activity home = AppDriver.launchAndLogin(phone, password, 0);
        // The policy prompt is accepted first; runServices then runs the work started after login,
        // the push among it.
        AppDriver.agreePolicy(home);
        AppDriver.runServices();
        return home;
    }

    /** The user logs out; the other logs in on the login screen and the push brings the session's messages sent meanwhile. */
    private static void nextUserReceives(Activity home, String phone, String password, String id, int count) {
        Activity login = AppDriver.logout(home);
        AppDriver.runServices();
        Activity screen = AppDriver.login(login, phone, password);
        // Login can pass through other screens first, so started activities are followed until the
        // home screen.
        while (!(screen instanceof HomeActivity)) {
            screen = AppDriver.next(screen, 10000);
        }
        // Services are run again on every poll because the push arrives through them, and the
        // unread count must equal the expected number exactly.
        AppDriver.waitFor(() -> {
            AppDriver.runServices();
            return session(id) != null && session(id).getUnreadCount() == count;
        }, 15000);
    }

    @Test
    public void aParentsTextsAndPictureShowInTheTeachersConversationsAndChat() throws IOException {
        Activity home = home("13900000001", "Parent123");
        parentWritesToTheTeacher();
        String id = "gd.1.1001-gd.2.2001";
        // Three messages were sent, so the teacher's session waits for an unread count of 3.
        nextUserReceives(home, "13800000001", "Teach1234", id, 3);

        HudongMsgFragment sessions = AppDriver.show(new HudongMsgFragment());
        Activity host = sessions.getActivity();
        ListView list = host.findViewById(R.id.msg_listview);
        // the parent's chat beside the app's welcome notice
        AppDriver.waitFor(() -> list.getAdapter() != null && AppDriver.items(list).getCount() == 2, 10000);
        List<String> texts = rows(host, list);
        assertTrue(texts.toString(), texts.containsAll(List.of("张明家长", "3")));

        int row = 0;
        // Rows are not in a fixed order, so the parent's row is found by its session name; its
        // list position adds the header count.
        while (!"张明家长".equals(((SessionBean) AppDriver.items(list).getItem(row)).getSessionName())) {
            row++;
        }
        list.performItemClick(list.getChildAt(row + list.getHeaderViewsCount()), row + list.getHeaderViewsCount(), 0);
        Activity chat = AppDriver.next(host, 5000);
        assertTrue(chat instanceof NewsChatActivity1);
        ListView messages = ((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(messages).getCount() == 3, 5000);
        assertTrue(rows(chat, messages).containsAll(List.of("王老师好", "张明今天请假")));
        // Opening the chat has set the session's unread count in the database back to zero.
        assertEquals(0, session(id).getUnreadCount());
    }

    @Test
    public void aTextToTheClassGroupReachesItsMembers() throws SQLException {
        Activity home = home("13800000001", "Teach1234");
        // Groups reach the local database after login, so the first group is taken only once there
        // is one.
        AppDriver.waitFor(() -> groups().size() > 0, 10000);
        ContactsGroups group = groups().get(0);
        // the class group list opens the chat by its action name with the group
        Activity chat = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsChatActivity).putExtra("contactsGroups", group));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天的春游照常进行");
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor(() -> server.store().messages().chats().size() == 1, 10000);

        // A group session's id is the group id and its type joined by a hyphen, which is the id
        // nextUserReceives looks up.
        String id = group.getId() + "-" + group.getType();
        nextUserReceives(home, "13900000001", "Parent123", id, 1);
        // The receiver's session is named after the group, not after the sender.
        assertEquals(group.getName(), session(id).getSessionName());
    }

    private static List<ContactsGroups> groups() {
        try {
            return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryGroups(20);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }
}
