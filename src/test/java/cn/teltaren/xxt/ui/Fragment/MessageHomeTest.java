/*
 * Tests the home tab's server-driven parts: the tool grid from the class apps list, the banner ads
 * and the page a banner opens, the class group assigned to an opened account, and a guest being
 * sent to login. home() plants a saved role in preferences and launches the app as a returning
 * user, while the guest test goes through the welcome flow by returning a result to the splash.
 * tool() finds a grid cell by its label after forcing a tall layout, and other tests reuse it.
 */
package cn.teltaren.xxt.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import stubserver.StubServer;

/** The home tab (JXHuDongFragment): the class's tools from the server (100228), the ads (10071) and their page, the class group (100630). */
@RunWith(RobolectricTestRunner.class)
public class MessageHomeTest {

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

    /** Starts the app with the account's saved role, as a start after a login does; returns its home. */
    private Activity home(String phone) {
        // Saves the first role the store lists for the phone as CURRENT_ROLE, and sets
        // IS_FIRST_OPEN_APP to false. The launcher activity then goes straight to the home, which
        // next() returns.
        Role role = UiUtil.decodeRoleItems(server.store().roles(phone).toJSONString()).get(0);
        SPreferenceUtil prefs = SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0);
        prefs.setSerializable("CURRENT_ROLE", role);
        prefs.setBoolean("IS_FIRST_OPEN_APP", false);
        return AppDriver.next(AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.teltaren.xxt")), 5000);
    }

    /** The home's tool-grid tile that shows name, or null. */
    public static View tool(Activity home, String name) {
        RecyclerView tools = home.findViewById(R.id.rv_tools);
        // the grid as the user scrolls it into view: laid out at full height
        tools.measure(View.MeasureSpec.makeMeasureSpec(tools.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, tools.getWidth(), 2000);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView label = tools.getChildAt(i).findViewById(R.id.hudongName);
            if (name.contentEquals(label.getText())) {
                return tools.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHomeShowsTheClassToolsAndTheAds() {
        Activity home = home("13900000001");
        // the server's class apps replace the tab's eight defaults
        AppDriver.waitFor(() -> tool(home, "宝贝在哪儿") != null, 10000);
        List<Object> apps = server.store().seeded("classApps");
        // Each of the first nine seeded apps has a tile.
        for (Object app : apps.subList(0, 9)) {
            assertTrue(app.toString(), tool(home, ((JSONObject) app).getString("name")) != null);
        }
        // the tenth cell is 更多, whose list holds the rest
        assertNull(tool(home, ((JSONObject) apps.get(9)).getString("name")));
        assertTrue(tool(home, "更多") != null);
        ViewPager ads = home.findViewById(R.id.id_viewpager);
        AppDriver.waitFor(() -> ads.getAdapter() != null, 10000);
        // The pager has one page per seeded ad.
        assertEquals(server.store().seeded("homeAds").size(), ads.getAdapter().getCount());
    }

    @Test
    public void aTapOnTheBannerOpensTheAdsPage() throws Exception {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        ViewPager ads = home.findViewById(R.id.id_viewpager);
        // The banner is tapped only once the pager holds exactly one child page.
        AppDriver.waitFor(() -> ads.getAdapter() != null && ads.getChildCount() == 1, 10000);
        AppDriver.tap(ads.getChildAt(0));
        Activity page = AppDriver.next(home, 5000);
        assertTrue(page instanceof BrowserActivity);
        assertEquals("http://127.0.0.1:18080/files/ad1.html", page.getIntent().getStringExtra("url"));
        assertEquals("家长课堂开讲", AppDriver.text(page, R.id.title));
        assertEquals("http://127.0.0.1:18080/files/ad1.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // the page the stand-in serves
        HttpURLConnection served = (HttpURLConnection) new URL("http://127.0.0.1:18080/files/ad1.html").openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("家长课堂开讲"));
    }

    @Test
    public void aParentOfAnOpenedAccountGetsTheClassGroup() {
        server.store().markOpened("13900000001");
        home("13900000001");
        // The class group id is set on the role asynchronously, so the test polls
        // BaseApplication.getRole().
        AppDriver.waitFor(() -> "9310101".equals(BaseApplication.getRole().getGroupId()), 10000);
    }

    @Test
    public void aGuestTappingAToolIsSentToTheLogin() {
        // the first start: the welcome pages, then the guest's home
        Activity splash = AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.teltaren.xxt"));
        // A one-element array lets the lambda keep the intent it saw while polling.
        final Intent[] welcome = new Intent[1];
        AppDriver.waitFor(() -> (welcome[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        // Returns RESULT_OK to the splash for the welcome intent, which lets it continue to the
        // guest's home.
        shadowOf(splash).receiveResult(welcome[0], Activity.RESULT_OK, new Intent());
        Activity home = AppDriver.next(splash, 5000);
        // The guest role carries userId 112.
        assertEquals(112, BaseApplication.getRole().getUserId());
        AppDriver.waitFor(() -> tool(home, "通知") != null, 10000);
        AppDriver.tap(tool(home, "通知"));
        // The guest's tap on 通知 starts the login by its action instead of opening the tool.
        assertEquals("cn.teltaren.xxt.NewsLoginActivity", shadowOf(home).getNextStartedActivity().getAction());
    }
}
