/*
 * Both tests start MainActivity after swapping the SDK-sandbox feature flags for a fake that turns
 * FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT off. The first signs in a user already marked opened and
 * checks that fragmentRoot holds only the JXHuDongMsgActivity tab. It then clicks the sixth
 * side-menu item, 设置, and expects SettingDetailActivity. The second logs a parent in through the
 * login screens and checks that the home-school ring tab hosts NoLoginActivity showing 去登录.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.setting.SettingDetailActivity;
import stubserver.StubServer;

/** The older main screen (MainActivity): it hosts the message home as its first tab; its side menu opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void opensOnTheMessageHomeAndTheMenuOpensSettings() {
        // The account is marked opened on the stub before signing in, so the sign-in already
        // reflects that state.
        server.store().markOpened("13900000001");
        AppDriver.signIn(server.store(), "13900000001");
        // an ActivityGroup starts its tabs through ActivityThread, whose SDK-sandbox check Robolectric cannot answer
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // The fake must be in place before MainActivity starts, because its tabs are started while
        // it launches.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        MainActivity main = (MainActivity) AppDriver.start(
                new Intent(BaseApplication.getAppContext(), MainActivity.class));
        ViewGroup tabs = main.findViewById(R.id.fragmentRoot);
        // Exactly one child means only the first tab has been created. Its tag is the id the
        // LocalActivityManager uses for it.
        assertEquals(1, tabs.getChildCount());
        assertEquals("JXHuDongMsgActivity", tabs.getChildAt(0).getTag());
        assertTrue(main.getLocalActivityManager().getActivity("JXHuDongMsgActivity") instanceof JXHuDongMsgActivity);

        ListView menu = main.findViewById(R.id.setting_menu_listview);
        // The item's name is checked first, so a reordered menu fails here and not at the
        // started-activity check. The click below passes a null view and uses 5 as both position
        // and id.
        assertEquals("设置", ((Map<?, ?>) menu.getAdapter().getItem(5)).get("name"));
        menu.performItemClick(null, 5, 5);
        assertEquals(SettingDetailActivity.class.getName(),
                AppDriver.nextStarted(main, 5000).getComponent().getClassName());
    }

    @Test
    public void theCircleTabAsksALevelOneParentToLogIn() {
        // Unlike the first test, this one logs in with a password through the app's own screens,
        // and the account is not marked opened beforehand.
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        MainActivity main = (MainActivity) AppDriver.start(new Intent(BaseApplication.getAppContext(), MainActivity.class));
        main.findViewById(R.id.layout_home_school_ring_button).performClick();
        // The ring tab keeps the id HomeSchoolMainActivity, yet the activity hosted under it must
        // be NoLoginActivity.
        assertTrue(main.getLocalActivityManager().getActivity("HomeSchoolMainActivity") instanceof cn.teltaren.xxt.ui.login.NoLoginActivity);
        ViewGroup tabs = main.findViewById(R.id.fragmentRoot);
        // The prompt's text appears later. The wait itself is the assertion and fails after 5000
        // ms.
        AppDriver.waitFor(() -> AppDriver.find(tabs, "去登录") != null, 5000);
    }
}
