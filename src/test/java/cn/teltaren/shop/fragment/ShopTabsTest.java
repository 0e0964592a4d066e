/*
 * Exercises the home screen's shop, activities and found tabs for parents, a teacher and a guest,
 * against a StubServer restarted for every test. homeTab starts the app through the launcher with
 * the first-open flag cleared and switches the tab host, so each test starts from the same home
 * screen. The tests tap by text with AppDriver and read the server store back (cart, orders,
 * tokens, sessions) to see what the app sent. Addresses the app opens are read from the intents
 * the home screen starts, since the browser screen itself is never started.
 */
package cn.teltaren.shop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import cn.teltaren.shop.ProductCategoryActivity;
import cn.teltaren.shop.ProductDetailsActivityNew;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import stubserver.StubServer;

/** The shop's tabs of the home screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabsTest {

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

    /** Starts the app (not for the first time) as the launcher would and opens the home screen's tab. */
    private static Activity homeTab(int tab) {
        // With the first-open flag cleared, the screen the splash starts is taken as the home
        // screen and started by AppDriver.next.
        SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 0).setBoolean("IS_FIRST_OPEN_APP", false);
        Activity splash = AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cn.teltaren.xxt"));
        Activity home = AppDriver.next(splash, 5000);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        return home;
    }

    @Test
    public void aParentBrowsesTheShopAndPutsAProductInTheCart() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = homeTab(2);
        // Tab 2 is the shop: its categories, recommendations and products all come from the
        // server, hence the long wait.
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("商城", "学习辅导", "5G终端", "猜你喜欢", "同步课堂")), 10000);

        AppDriver.click(home, "学习辅导");
        Activity category = AppDriver.next(home, 5000);
        assertTrue(category instanceof ProductCategoryActivity);
        AppDriver.waitFor(() -> AppDriver.texts(category).containsAll(List.of("同步课堂", "口算练习")), 10000);
        // Taps the first visible add button; the server's cart for user 2001 must then hold
        // exactly product 101.
        category.findViewById(R.id.add_cart).performClick();
        AppDriver.waitFor(() -> server.store().shop().cartOf(2001).equals(Set.of(101L)), 10000);
        AppDriver.waitFor(() -> AppDriver.texts(category).contains("合计：￥10.00"), 10000);
    }

    @Test
    public void theCategoriesOpenedAgainShowTheCartTheServerKeepsAndClearIt() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = homeTab(2);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("学习辅导"), 10000);
        AppDriver.click(home, "学习辅导");
        Activity first = AppDriver.next(home, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(first).contains("同步课堂"), 10000);
        first.findViewById(R.id.add_cart).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(first).contains("合计：￥10.00"), 10000);
        // Finishing the first category screen drops what it held, so the reopened screen can show
        // 10.00 only by reading the cart back from the server.
        first.finish();

        AppDriver.click(home, "学习辅导");
        Activity again = AppDriver.next(home, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(again).containsAll(List.of("同步课堂", "合计：￥10.00")), 10000);

        // The cart opens as a PopupWindow, which Robolectric records on the application rather
        // than on the activity.
        again.findViewById(R.id.bottomSheet).performClick();
        PopupWindow cart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(cart.isShowing());
        cart.getContentView().findViewById(R.id.cart_clear).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(again).contains("合计：￥0.00"), 10000);
        assertTrue(server.store().shop().cartOf(2001).isEmpty());
        // Clearing the cart also closes the pop-up.
        assertFalse(cart.isShowing());
    }

    @Test
    public void fromTheShopTabAParentTriesOneProductAndAsksForAnotherBySms() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = homeTab(2);
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("同步课堂", "儿童手表")), 10000);
        // The try button opens the product's content page at once, with no order step.
        home.findViewById(R.id.experience).performClick();
        // A one-slot array lets the lambda hand out the intent it polls for, since a captured
        // local must be effectively final.
        Intent[] page = new Intent[1];
        AppDriver.waitFor(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null, 10000);
        assertEquals("http://127.0.0.1:18080/cp/101", page[0].getStringExtra("url"));

        RecyclerView used = home.findViewById(R.id.used_recyclerView);
        // The second row of the used-products list is asked for by SMS; its confirm dialog uses
        // the app's shared submit id.
        used.getChildAt(1).findViewById(R.id.subscribe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        // User 2001 starts with two orders, so three means the new one arrived; it sits at index
        // 0, for product 201, unpaid.
        AppDriver.waitFor(() -> server.store().shop().orders(2001).size() == 3, 10000);
        assertEquals(201L, server.store().shop().orders(2001).get(0).getLongValue("cpId"));
        assertEquals(1, server.store().shop().orders(2001).get(0).getIntValue("orderStatus"));
    }

    @Test
    public void aTeacherBrowsesTheCategoriesAndOpensAProduct() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = homeTab(2);
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("分类", "学习辅导", "5G终端", "同步课堂")), 10000);
        // Tapping a category on the shop tab filters the product list in place, so the learning
        // product leaves the screen.
        AppDriver.click(home, "5G终端");
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("儿童手表"), 10000);
        assertFalse(AppDriver.texts(home).contains("同步课堂"));

        AppDriver.click(home, "儿童手表");
        Activity detail = AppDriver.next(home, 5000);
        assertTrue(detail instanceof ProductDetailsActivityNew);
        AppDriver.waitFor(() -> AppDriver.texts(detail).containsAll(List.of("儿童手表", "评价(0)")), 10000);
        // The teacher's detail screen hides the price, as in the other teacher test.
        assertFalse(AppDriver.texts(detail).contains("￥299"));
    }

    @Test
    public void aGuestWhoOpensAProductIsSentToLogin() {
        // No signIn: newProcess left the role null, and opening a product sends the guest to the
        // login screen.
        Activity home = homeTab(2);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("同步课堂"), 10000);
        AppDriver.click(home, "同步课堂");
        assertTrue(AppDriver.next(home, 5000) instanceof NewsLoginActivity);
    }

    @Test
    public void theActivitiesTabOpensAnActivityWithATokenForTheUser() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = homeTab(1);
        // Tab 1 lists activities; the test waits for one activity's time label and checks
        // another's title.
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("活动时间:2026-12-01-2026-12-31"), 10000);
        assertTrue(AppDriver.texts(home).contains("冬季运动会"));

        AppDriver.click(home, "活动时间:2026-12-01-2026-12-31");
        Intent[] page = new Intent[1];
        // The first activity's address carries a token the server issued and stored among its
        // tokens records for user 2001.
        AppDriver.waitFor(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null, 10000);
        String url = page[0].getStringExtra("url");
        JSONObject token = server.store().records("tokens").get(0);
        assertEquals("http://127.0.0.1:18080/act/1?token=" + token.getString("token"), url);
        assertEquals(2001, token.getIntValue("userId"));

        AppDriver.click(home, "冬季运动会");
        AppDriver.waitFor(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null, 10000);
        // The other activity's address carries the role's account, user, city, school and class
        // ids and then the session, whose value differs from run to run, so only the prefix is
        // compared.
        assertTrue(page[0].getStringExtra("url").startsWith(
                "http://127.0.0.1:18080/act/2?accountId=601&RoleType=2&UserId=2001&CityId=gd&schoolId=3101&classId=310101&Session="));
    }

    @Test
    public void afterTheLoginAnActivitysAddressCarriesTheLoginsSession() {
        // A real login through the screens, so the check covers the session that the login itself
        // stored.
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("冬季运动会"), 10000);
        AppDriver.click(home, "冬季运动会");
        String url = AppDriver.nextStarted(home, 10000).getStringExtra("url");
        // indexOf gives the start of the &Session= marker, and adding its 9 characters lands on
        // the value's first character; the value is taken up to the &phone= that must follow it.
        String session = url.substring(url.indexOf("&Session=") + 9, url.indexOf("&phone="));
        assertEquals(BaseApplication.getSession(), session);
        // The session is the failure message, shown if the server does not know it.
        assertTrue(session, server.store().isSession(session));
    }

    /** Nothing in this version adds the found home; it is shown in the home screen as the older tab held it. */
    @Test
    public void theFoundHomeShowsTheNewsAndOpensATheme() {
        // User 2003's role; the found home fragment is committed into the tab content in place of
        // tab 0's own page.
        AppDriver.signIn(server.store(), "13900000003");
        Activity home = homeTab(0);
        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                .replace(R.id.realtabcontent, new FoundHomeFragment()).commitNow();
        AppDriver.waitFor(() -> AppDriver.texts(home).containsAll(List.of("同步课堂上新了", "口算打卡活动")), 10000);

        ((View) home.findViewById(R.id.iv_cover_recommend).getParent()).performClick();
        Activity theme = AppDriver.next(home, 5000);
        assertTrue(AppDriver.texts(theme).containsAll(List.of("开学季", "新学期好帮手", "同步课堂")));
    }
}
