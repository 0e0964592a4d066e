/*
 * Drives the app in a Robolectric process against a stub HTTP server and an XMPP server that
 * shares that server's store, to check push delivery end to end. Each test logs in as the parent
 * account until the home screen shows. It then runs the push service from the start intent the
 * home queued, waits for its connection, and reads connection and sign-in state through
 * WatchService's binder. The first test sends a chat through the XMPP server and runs the service
 * that this starts, so the chat lands in the session database. The second test ends the user's
 * session in the shared store first, so sign-in must not succeed. @Before and @After start and
 * stop both servers and destroy the push service if it ran, so no test inherits ports or a live
 * connection.
 */
package cn.teltaren.xxt.xmppcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.IWatch;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.service.WatchService;
import cn.teltaren.xxt.service.XmppPushService;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.HomeActivity;
import stubserver.StubServer;
import stubserver.XmppServer;

/** Push over XMPP: after login the home starts the push service, which signs in to the XMPP server; a chat sent to the user reaches its store. */
@RunWith(RobolectricTestRunner.class)
public class XmppPushTest {

    private StubServer server;
    private XmppServer xmpp;
    /**
     * Set only by startPush, so stop() destroys a service only when a test got that far.
     */
    private ServiceController<?> push;

    @Before
    public void start() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // The XMPP server works on the stub server's store, which is why ending a session there
        // changes what it accepts at sign-in.
        xmpp = XmppServer.start(server.store(), XmppServer.DEFAULT_PORT);
    }

    @After
    public void stop() {
        if (push != null) {
            push.destroy();
        }
        xmpp.stop();
        server.stop();
    }

    private static void login() {
        // The flag is written before the login screen is started, so it is already set when that
        // screen starts.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_AGREE_POLICY", true);
        Activity screen = AppDriver.login(AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity)), "13900000001", "Parent123");
        // Follows each next screen, waiting up to 10000 ms for each, until the home screen
        // appears; the home is what queues the push service's start intent.
        while (!(screen instanceof HomeActivity)) {
            screen = AppDriver.next(screen, 10000);
        }
    }

    /** Runs the next started service that the manifest resolves to the given class, as Android would. */
    private static ServiceController<?> run(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // getNextStartedService consumes intents from the queue, so intents for other services
        // popped while searching are lost; the order of run calls therefore matters.
        AppDriver.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && type.getName().equals(app.getPackageManager().resolveService(started[0], 0).serviceInfo.name), 10000);
        // Builds the service with that exact intent, then delivers onCreate and one onStartCommand
        // with flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
    }

    /** The home's start intent (XmppConstants.SERVICE_NAME) runs the push service; WatchService reports on it. */
    private IWatch startPush() {
        // Resolved from the intent the home started, so login() must have reached the home first.
        push = run(XmppManagerService.class);
        // Only the connection is awaited here, because the second test expects sign-in to fail;
        // each test waits for authentication itself if it needs it.
        AppDriver.waitFor(() -> XmppManagerService.watchXmppManagerService.getXmppManager().isConnected(), 10000);
        // WatchService is bound in-process through its own onBind, so asInterface hands back the
        // local binder and calls reach the service directly.
        return IWatch.Stub.asInterface(Robolectric.buildService(WatchService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void aChatSentToTheUserReachesItsConversations() throws Exception {
        login();
        IWatch watch = startPush();
        AppDriver.waitFor(() -> XmppManagerService.watchXmppManagerService.getXmppManager().isAuthenticated(), 10000);
        assertTrue(watch.isConnected() && watch.isAuthenticated());

        Role role = BaseApplication.getRole();
        // The session id joins both parties as areaAbb.userType.userId: for example area "gd",
        // type 2, user 5 gives "gd.2.5-gd.1.1001", where ".1.1001" matches the sender's userType 1
        // and userId 1001 below.
        String session = role.getAreaAbb() + "." + role.getUserType() + "." + role.getUserId() + "-" + role.getAreaAbb() + ".1.1001";
        String body = "{\"type\":\"chat\",\"data\":{\"messageId\":\"x1\",\"messageType\":\"txt\",\"session\":\"" + session
                + "\",\"txt\":\"请带好雨具\",\"sender\":{\"userId\":\"1001\",\"userName\":\"王老师\",\"userType\":1}}}";
        // True only if the XMPP server took the message from 1001 to the logged-in account
        // 13900000001.
        assertTrue(xmpp.send("1001", "13900000001", body));
        // the message buffer hands the push to XmppPushService
        run(XmppPushService.class);
        SessionDBHelper sessions = SessionDBHelper.getInstance(BaseApplication.getAppContext());
        // unread returns -1 until the session row exists, so the wait holds until the row is there
        // with exactly one unread message.
        AppDriver.waitFor(() -> unread(sessions, session) == 1, 10000);
        // The session is named after the sender's userName from the chat JSON.
        assertEquals("王老师", sessions.queryNewSessionById(session).getSessionName());
    }

    @Test
    public void aSessionTheServerDoesNotKnowIsNotSignedIn() throws Exception {
        login();
        // The session is ended before the push starts, so its very first sign-in already uses a
        // session the store no longer knows.
        server.store().endSession(BaseApplication.getSession());
        IWatch watch = startPush();
        // A failed sign-in gives no event to wait for, so the test lets it run for a fixed 1000 ms
        // and then checks that it never authenticated.
        AppDriver.settle(1000);
        assertFalse(watch.isAuthenticated());
    }

    /**
     * Returns -1 when no row exists; a SQLException is rethrown as AssertionError so the helper
     * can be called from inside a lambda.
     */
    private static int unread(SessionDBHelper sessions, String session) {
        try {
            SessionBean bean = sessions.queryNewSessionById(session);
            return bean == null ? -1 : bean.getUnreadCount();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
