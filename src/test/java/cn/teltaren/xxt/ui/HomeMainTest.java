/*
 * Covers home screens by role and province, and the "me" tab, against a stub server. home opens
 * the home by its action. mineTab switches to tab 3 and waits for the logout button. tapTool finds
 * a Zhejiang tool by its string resource. Login and logout are checked in three places: the
 * server's session, BaseApplication and the CURRENT_ROLE preference. The opened flag set by
 * markOpened decides which menu entries open a screen and which send the user to
 * NewsLoginActivity.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.share.ShareToWX;
import stubserver.StubServer;

/** The home screens by role and province, and the "me" tab: details, logout, opening a business. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainTest {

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

    private static Activity home() {
        return AppDriver.start(new Intent("cn.teltaren.xxt.HomeActivity"));
    }

    /** The home's "me" tab, once its menu is shown. */
    private static Activity mineTab(Activity home) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The logout button exists only once the "me" tab's view is built, so its presence marks
        // the menu as ready.
        AppDriver.waitFor(() -> home.findViewById(R.id.btn_login_out) != null, 5000);
        return home;
    }

    @Test
    public void aTeachersHomeOpenedByItsActionShowsTheTeachersTabsAndMenu() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = mineTab(home());
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "发现", "分类", "我的", "王老师", "实验小学")));
        // The teacher's menu has no "我的订单" entry.
        assertFalse(texts.contains("我的订单"));
    }

    @Test
    public void theFujianHomeSwitchesBetweenInformationAndVideo() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeFuJianActivity.class));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_education)).getRefreshableView();
        // Two news items from the server fill the list before the switch to video.
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 2, 10000);

        home.findViewById(R.id.rb_education_video).performClick();
        // Idles the main looper so the click's work runs before the web view is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = home.findViewById(R.id.home_video_webview);
        // The video page is loaded with the signed-in parent's userId 2001.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("userId=2001"));
    }

    /** Taps the tool of this name on the ZJ home's tool grid. */
    private static void tapTool(Activity home, int name) {
        // Grid items are string resource ids, so tools are matched by id, not by text; when no
        // tool matches, the error names the tool's text.
        GridView tools = home.findViewById(R.id.home_my_tools_gridview_id);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            // The cast unboxes the item, so == compares int values.
            if ((Integer) tools.getAdapter().getItem(i) == name) {
                tools.performItemClick(tools.getAdapter().getView(i, null, tools), i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + home.getString(name));
    }

    @Test
    public void theZhejiangHomeShowsTheSchoolIntroAdsAndTools() {
        // markOpened has to come before signIn, so the signed-in role is already opened.
        server.store().markOpened("13800000001");
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeZheJiangActivity.class));
        // The school intro text is shown only for an opened account; the unopened test below
        // expects the intro view hidden.
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("实验小学创办于1952年，现有24个教学班。"), 10000);
        Gallery ads = home.findViewById(R.id.home_fujian_image_wall_gallery);
        AppDriver.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 1, 10000);
        ads.performItemClick(ads.getAdapter().getView(0, null, ads), 0, 0);
        // Tapping the single ad opens a page with the ad's URL in the url extra.
        assertEquals("http://127.0.0.1:18080/files/ad1.html", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        tapTool(home, R.string.tools_6);
        assertEquals(ClassAlbumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The tools_add cell opens ZheJiangHomeToolsActivity.
        tapTool(home, R.string.tools_add);
        assertEquals(ZheJiangHomeToolsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnopenedTeachersZhejiangHomeHasNoSchoolIntroAndTheTeachersTools() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeZheJiangActivity.class));
        GridView tools = home.findViewById(R.id.home_my_tools_gridview_id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            names.add(home.getString((Integer) tools.getAdapter().getItem(i)));
        }
        // The complete list of an unopened teacher's tools, in grid order and ending with "添加".
        assertEquals(List.of("布置作业", "发通知", "课程表", "班级相册", "请假审批", "成绩查询", "考勤查询", "添加"), names);
        assertEquals(View.GONE, home.findViewById(R.id.home_zhejiang_content_id).getVisibility());
    }

    @Test
    public void logoutFromTheMeTabEndsTheSessionAndOpensTheLoginScreen() {
        // The session is kept so the server side can be checked after logout.
        String session = AppDriver.signIn(server.store(), "13800000001").getSession();
        Activity home = mineTab(home());
        AppDriver.tap(home.findViewById(R.id.btn_login_out));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        Activity login = AppDriver.next(home, 10000);
        assertTrue(login instanceof NewsLoginActivity);
        // The logout has to clear the server's session, the application session and the stored
        // CURRENT_ROLE.
        assertFalse(server.store().isSession(session));
        assertNull(BaseApplication.getSession());
        assertNull(SPreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), 0).getSerializable("CURRENT_ROLE"));
    }

    @Test
    public void aRoleTheSchoolRemovedIsToldSoAndSignedOut() {
        String session = AppDriver.signIn(server.store(), "13800000001").getSession();
        // Clearing the account's roles on the server after sign-in makes the next home load find
        // no role.
        server.store().account("13800000001").getJSONArray("roles").clear();
        Activity home = home();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_content);
        assertEquals("您的账号不存在，如有疑问，请联系学校管理员！", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        assertTrue(AppDriver.next(home, 10000) instanceof NewsLoginActivity);
        assertFalse(server.store().isSession(session));
    }

    @Test
    public void myDetailsAskForALoginUntilTheAccountIsOpened() {
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = mineTab(home());
        AppDriver.tap(home.findViewById(R.id.item_data_modify));
        assertTrue(AppDriver.next(home, 5000) instanceof NewsLoginActivity);

        // newProcess resets the app state while the server keeps running, so markOpened takes
        // effect on the next sign-in.
        AppDriver.newProcess();
        server.store().markOpened("13800000001");
        AppDriver.signIn(server.store(), "13800000001");
        Activity opened = mineTab(home());
        AppDriver.tap(opened.findViewById(R.id.item_data_modify));
        assertEquals(ContactsDetailsActivity1.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderMeScreenShowsThePointsAndLogsOut() {
        server.store().markOpened("13900000001");
        Role parent = AppDriver.signIn(server.store(), "13900000001");
        // the login keeps the role, as the app reopens it
        SPreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), 0).setSerializable("CURRENT_ROLE", parent);
        Activity mine = AppDriver.start(new Intent("cn.teltaren.xxt.MineActivity"));
        // The points, shown as "150豆", come from the server after the screen opens.
        AppDriver.waitFor(() -> AppDriver.texts(mine).contains("150豆"), 10000);
        assertTrue(AppDriver.texts(mine).contains("张明家长"));
        AppDriver.tap(mine.findViewById(R.id.btn_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        assertTrue(AppDriver.next(mine, 10000) instanceof NewsLoginActivity);
        assertFalse(server.store().isSession(parent.getSession()));
    }

    @Test
    public void theOlderMeScreenOfAnUnopenedAccountOnlyShares() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity mine = AppDriver.start(new Intent("cn.teltaren.xxt.MineActivity"));
        mine.findViewById(R.id.rl_item_setting).performClick();
        // For an unopened account, settings asks for a login, while sharing still opens ShareToWX.
        assertTrue(AppDriver.next(mine, 5000) instanceof NewsLoginActivity);
        mine.findViewById(R.id.rl_item_share).performClick();
        assertEquals(ShareToWX.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestsMenuItemsOpenTheLoginScreenWithoutARequest() {
        Activity home = home();
        // With no sign-in, the home runs as a guest with user id 112.
        assertEquals(112, BaseApplication.getRole().getUserId());
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.waitFor(() -> home.findViewById(R.id.item_setting) != null, 5000);
        AppDriver.tap(home.findViewById(R.id.item_setting));
        // A guest's settings entry opens the login screen directly.
        assertTrue(AppDriver.next(home, 5000) instanceof NewsLoginActivity);
    }

    @Test
    public void openingABusinessFromTheMeTabShowsTheCarriersPageAndLeavesTheAccountUnopened() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity home = mineTab(home());
        AppDriver.tap(home.findViewById(R.id.item_open_business));
        Activity page = AppDriver.next(home, 5000);
        WebView web = page.findViewById(R.id.webview);
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        // The carrier's page is loaded with the parent's userId 2001 as its query.
        assertEquals("http://127.0.0.1:18080/business/platform?userId=2001", shadowOf(web).getLastLoadedUrl());
        // Only showing the page does not set the account's opened flag.
        assertFalse(server.store().account("13900000001").getBooleanValue("opened"));
    }

    @Test
    public void anUnopenedTeacherTapsTheMeTab() {
        // The full login is used, and this time the tab view itself is clicked instead of calling
        // setCurrentTab; the only check is that the logout button appears.
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        AppDriver.waitFor(() -> home.findViewById(R.id.btn_login_out) != null, 5000);
    }
}
