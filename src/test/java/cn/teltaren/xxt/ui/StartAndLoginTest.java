/*
 * Covers the path from launch to a role's home: the launcher start, the welcome screen's result,
 * the guest home, the password page, role selection, and the starts with a saved role or an
 * expired session. Each test gets a fresh process and a server on the fixed port. Some tests seed
 * SPreferenceUtil keys (CURRENT_ROLE, IS_FIRST_OPEN_APP) and the session before launching, so that
 * the splash takes a different branch. The two helpers start the app either by its launcher intent
 * or by the login screen's action.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.navigation.ActivityNames;
import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.login.PageFragment;
import cn.teltaren.xxt.ui.welcome.WelcomeToActivity;
import stubserver.StubServer;

/** The start path against the server stand-in: launch, guest home, password login, the role's home. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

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

    private static Activity launch() {
        // Resolves the package's launcher activity the way a home-screen tap does, so the app's
        // own start routing runs.
        return AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.teltaren.xxt"));
    }

    private static Activity loginScreen() {
        // The action is the package prefix plus ActivityNames.newsLoginActivity, the same action
        // the app uses when it sends a guest to login.
        return AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
    }

    @Test
    public void firstStartShowsGuestHomeThenLoginOpensTheTeachersHome() {
        Activity splash = launch();
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] welcome = new Intent[1];
        AppDriver.waitFor(() -> (welcome[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        assertEquals(WelcomeToActivity.class.getName(), welcome[0].getComponent().getClassName());
        // Hands the welcome screen an OK result back to the splash, and that result is what moves
        // the splash on to the guest home.
        shadowOf(splash).receiveResult(welcome[0], Activity.RESULT_OK, new Intent());

        Activity guestHome = AppDriver.next(splash, 5000);
        assertTrue(guestHome instanceof HomeActivity);
        // Even before any login the current role is set, to the guest user id checked here.
        assertEquals(112, BaseApplication.getRole().getUserId());
        assertTrue(AppDriver.texts(guestHome).containsAll(List.of("首页", "发现", "分类", "我的")));

        ((FragmentTabHost) guestHome.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The login button sits on the tab at index 1, whose content appears only after the
        // switch, hence the wait.
        AppDriver.waitFor(() -> guestHome.findViewById(R.id.go_login_btn) != null, 5000);
        guestHome.findViewById(R.id.go_login_btn).performClick();
        Activity login = AppDriver.next(guestHome, 5000);

        // AppDriver.login fills and submits the password page and returns the role selection
        // screen, which lists the teacher's role.
        Activity selectRole = AppDriver.login(login, "13800000001", "Teach1234");
        assertTrue(AppDriver.texts(selectRole).contains("王老师"));
        Activity home = AppDriver.next(selectRole, 10000);
        assertTrue(home instanceof HomeActivity);
        assertEquals(1001, BaseApplication.getRole().getUserId());
        // The session the app keeps must be one the server issued at this login.
        assertTrue(server.store().isSession(BaseApplication.getSession()));
        assertTrue(AppDriver.texts(home).contains("实验小学  王老师"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity login = loginScreen();
        PageFragment page = AppDriver.passwordPage(login);
        ((EditText) page.getView().findViewById(R.id.jx_login_editText_personName)).setText("13800000001");
        ((EditText) page.getView().findViewById(R.id.login_editText_password)).setText("wrong-pass1");
        page.getView().findViewById(R.id.login_btn).performClick();
        // The toast carries the server's reply, so the test waits for the request to finish
        // instead of asserting at once.
        AppDriver.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves no session on the server for the account.
        assertFalse(server.store().hasSession("13800000001"));
    }

    @Test
    public void anEmptyAccountOrPasswordIsRefusedBeforeAnyRequest() {
        Activity login = loginScreen();
        View page = AppDriver.passwordPage(login).getView();
        page.findViewById(R.id.login_btn).performClick();
        // Both checks happen before any request, so the toasts can be asserted immediately after
        // each click.
        assertEquals("账号不可为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.jx_login_editText_personName)).setText("13800000001");
        page.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(server.store().hasSession("13800000001"));
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToTheLoginScreen() {
        // Builds the role from the server's own roles JSON, so the saved role matches an account
        // the server knows.
        Role teacher = UiUtil.decodeRoleItems(server.store().roles("13800000001").toJSONString()).get(0);
        SPreferenceUtil prefs = SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0);
        prefs.setSerializable("CURRENT_ROLE", teacher);
        // Marks the app as opened before, so the splash goes straight to the home instead of the
        // welcome screen.
        prefs.setBoolean("IS_FIRST_OPEN_APP", false);
        // The server never issued this session id, so the home's first request is refused and the
        // app moves on to the login screen.
        BaseApplication.setSession("a-session-the-server-never-gave");

        Activity home = AppDriver.next(launch(), 5000);
        assertTrue(home instanceof HomeActivity);
        // The longer limit covers the home's round trip to the server before the redirect.
        Activity login = AppDriver.next(home, 10000);
        assertTrue(login.getClass().getName(), login instanceof NewsLoginActivity);
    }

    @Test
    public void withoutANetworkTheSplashSaysSoAndStillOpensTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity splash = launch();
        // peek leaves the started intent in place; the wait only proves that the splash moved on
        // despite having no network.
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        assertEquals(splash.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStartWithASavedParentRoleOpensThatRolesHome() {
        Role parent = UiUtil.decodeRoleItems(server.store().roles("13900000001").toJSONString()).get(0);
        SPreferenceUtil prefs = SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0);
        prefs.setSerializable("CURRENT_ROLE", parent);
        prefs.setBoolean("IS_FIRST_OPEN_APP", false);

        Activity home = AppDriver.next(launch(), 5000);
        assertTrue(home instanceof HomeActivity);
        assertEquals(parent.getUserId(), BaseApplication.getRole().getUserId());
        List<String> texts = AppDriver.texts(home);
        // texts.toString() is the failure message, so a mismatch prints every text on the screen.
        assertTrue(texts.toString(), texts.contains("订单"));
        // The parent's home has the order tab and not the category tab that the guest home shows.
        assertFalse(texts.contains("分类"));
    }
}
