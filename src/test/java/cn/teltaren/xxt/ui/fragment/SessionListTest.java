package cn.teltaren.xxt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.List;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.service.XmppPushService;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.NewsChatActivity1;
import stubserver.StubServer;

/** The conversation list (HudongMsgFragment): a received chat shows with its unread count and opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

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

    private static List<String> rows(Activity screen, ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return AppDriver.texts(screen);
    }

    @Test
    public void aReceivedChatIsListedUnreadAndOpensWithItsMessages() throws SQLException {
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        AppDriver.next(AppDriver.login(login, "13900000001", "Parent123"), 10000);
        AppDriver.waitFor(() -> {
            try {
                return ContactsDBHelper.getInstance(BaseApplication.getAppContext()).queryInformationById("1001") != null;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 10000);
        Role role = BaseApplication.getRole();
        String session = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId() + "-" + role.getAreaAbb() + ".1.1001";
        XmppPushService push = Robolectric.buildService(XmppPushService.class).create().get();
        int startId = 0;
        for (String text : new String[] {"请带好雨具", "明天八点集合"}) {
            push.onStartCommand(new Intent().putExtra("body", "{\"type\":\"chat\",\"data\":{\"messageId\":\"m" + startId
                    + "\",\"messageType\":\"txt\",\"session\":\"" + session + "\",\"txt\":\"" + text
                    + "\",\"sender\":{\"userId\":\"1001\",\"userName\":\"王老师\",\"userType\":1}}}"), 0, ++startId);
        }
        AppDriver.waitFor(() -> {
            try {
                return SessionDBHelper.getInstance(BaseApplication.getAppContext()).queryNewSessionById(session) != null
                        && SessionDBHelper.getInstance(BaseApplication.getAppContext()).queryNewSessionById(session).getUnreadCount() == 2;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }, 10000);

        HudongMsgFragment sessions = AppDriver.show(new HudongMsgFragment());
        Activity host = sessions.getActivity();
        ListView list = host.findViewById(R.id.msg_listview);
        // the teacher's chat beside the app's welcome notice
        AppDriver.waitFor(() -> list.getAdapter() != null && AppDriver.items(list).getCount() == 2, 10000);
        List<String> texts = rows(host, list);
        assertTrue(texts.toString(), texts.containsAll(List.of("王老师", "明天八点集合", "2")));

        int row = 0;
        while (!"王老师".equals(((SessionBean) AppDriver.items(list).getItem(row)).getSessionName())) {
            row++;
        }
        list.performItemClick(list.getChildAt(row + list.getHeaderViewsCount()), row + list.getHeaderViewsCount(), 0);
        Activity chat = AppDriver.next(host, 5000);
        assertTrue(chat instanceof NewsChatActivity1);
        ListView messages = ((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(messages).getCount() == 2, 5000);
        assertTrue(rows(chat, messages).containsAll(List.of("请带好雨具", "明天八点集合")));
        assertEquals(0, SessionDBHelper.getInstance(BaseApplication.getAppContext()).queryNewSessionById(session).getUnreadCount());
    }
}
