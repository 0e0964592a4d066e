/*
 * Checks the rows the home tab shows a signed-in parent: the school's benefits and a recommended
 * strip, both loaded from the StubServer. The app is started through the launcher as in the shop
 * tab tests, and tapping the strip's title opens FiveGDevicesActivity with the strip's products.
 * App state and the server are reset around the test as in the other shop tests.
 */
package cn.teltaren.shop.viewmodel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.teltaren.shop.FiveGDevicesActivity;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** The home tab's rows that HomeTabViewModel fills: the school's benefits and the recommended strip. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabViewModelTest {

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
    public void aParentsHomeShowsTheSchoolsBenefitsAndOpensTheRecommendedProducts() {
        AppDriver.signIn(server.store(), "13900000001");
        // Cleared first-open flag, so the screen the splash starts is the home screen that
        // AppDriver.next starts.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_FIRST_OPEN_APP", false);
        Activity home = AppDriver.next(AppDriver.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.teltaren.xxt")), 5000);
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("校园安全讲座", "课后练习")), 10000);

        // The strip's title opens the devices screen, which repeats the title and lists the
        // strip's products.
        AppDriver.click(home, "课后练习");
        Activity devices = AppDriver.next(home, 5000);
        assertTrue(devices instanceof FiveGDevicesActivity);
        AppDriver.waitFor(() -> AppDriver.texts(devices).containsAll(List.of("课后练习", "同步课堂", "口算练习")), 10000);
    }
}
