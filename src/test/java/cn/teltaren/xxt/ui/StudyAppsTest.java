/*
 * Exercises the study app pages: the study and found lists, a category page, the user's paid apps,
 * the refusal for guests, the two found entrances, the search box, and the stage and content
 * filters reached after a real login. setUp signs in the parent account, so every test runs as
 * that parent unless it resets the process. A few tests change the server's seeded data before
 * opening a screen. Lists fill from asynchronous replies, so counts are read inside
 * AppDriver.waitFor with a 5000 ms limit, not right after start.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.FoundCpBean;
import stubserver.Found;
import stubserver.StubServer;

/** Study apps: the list the server holds, and search by name. */
@RunWith(RobolectricTestRunner.class)
public class StudyAppsTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // aGuestMayNotOpenMyApps and studyPage undo this sign-in by calling newProcess.
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void studyPageListsTheServersApps() {
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        ListView list = (ListView) study.getWindow().getDecorView().findViewById(R.id.found_cp_list_id);
        // The server holds three apps, and the first row is checked through its FoundCpBean name.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
        assertEquals("口算练习", ((FoundCpBean) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theFoundPageListsTheAppsAndTheAds() {
        Activity found = AppDriver.start(new Intent("cn.teltaren.xxt.FoundActivity"));
        ListView list = (ListView) found.getWindow().getDecorView().findViewById(R.id.found_cp_list_id);
        Gallery ads = (Gallery) found.getWindow().getDecorView().findViewById(R.id.found_ads_list_id);
        // The adapter stays null until the first reply, so it is checked before its count.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000);
        assertEquals(1, ads.getAdapter().getCount());
    }

    @Test
    public void aCategoryListsItsApps() {
        // categoryType 2, with its name, selects one category, which the server fills with a
        // single app.
        Activity category = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                ZheJiangStudyRecommendAppActivity.class).putExtra("categoryType", 2).putExtra("categoryName", "阅读"));
        // The pull-to-refresh widget wraps the real ListView, and its rows are read through
        // AppDriver.items as on the other such lists.
        ListView list = ((PullToRefreshListView) category.findViewById(R.id.category_cp_refresh_list_view))
                .getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 1, 5000);
        assertEquals("英语听读", ((FoundCpBean) AppDriver.items(list).getItem(0)).getName());
    }

    @Test
    public void myAppsAreTheAppsTheUserPaidFor() {
        // My apps needs an opened account, so the server marks it first and the user signs in
        // again so the app reads the new level.
        server.store().markOpened("13900000001"); // an opened account (level 2)
        AppDriver.signIn(server.store(), "13900000001");
        // Records a payment by user 2001 for app 303, the one app the my-apps list is then
        // expected to show.
        Found.pay(server.store(), 2001, "303");
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        study.findViewById(R.id.study_my_app_bt).performClick();
        Activity mine = AppDriver.next(study, 5000);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.category_cp_refresh_list_view))
                .getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 1, 5000);
        assertEquals("初中数学", ((FoundCpBean) AppDriver.items(list).getItem(0)).getName());
    }

    @Test
    public void aGuestMayNotOpenMyApps() {
        // Resetting the process drops the sign-in from setUp, so the study page opens for a guest.
        AppDriver.newProcess();
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        study.findViewById(R.id.study_my_app_bt).performClick();
        assertEquals("您没有权限使用此功能", ShadowToast.getTextOfLatestToast());
        // The refusal toast comes before anything is started.
        assertNull(shadowOf(study).getNextStartedActivity());
    }

    @Test
    public void theFoundEntranceOpensTheStudyPage() {
        Activity entrance = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FoundEntranceActivity.class));
        ListView entries = (ListView) entrance.findViewById(R.id.found_entrance_list_view);
        // A null view is enough for the item click, since only the position ITEM_STUDY is checked.
        entries.performItemClick(null, FoundEntranceActivity.ITEM_STUDY, 0);
        assertTrue(AppDriver.next(entrance, 5000) instanceof StudyActivity);
    }

    @Test
    public void theJiangxiFoundEntranceOpensTheActivityTipsPage() {
        JxFoundEntranceActivity entrance = (JxFoundEntranceActivity) AppDriver.open(JxFoundEntranceActivity.class);
        ListView entries = (ListView) entrance.findViewById(R.id.found_entrance_list_view);
        assertEquals(4, AppDriver.items(entries).getCount());
        assertEquals("活动", AppDriver.rowText(entries, JxFoundEntranceActivity.ITEM_ACTIVITY, R.id.found_entrance_item_name));
        // The activity row acts on tipMsg, which the server's reply fills, so the tap waits until
        // it is set.
        AppDriver.waitFor(() -> entrance.tipMsg != null, 5000);
        AppDriver.tapItem(entries, JxFoundEntranceActivity.ITEM_ACTIVITY);
        Intent page = AppDriver.nextStarted(entrance, 5000);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("最美教师评选", page.getStringExtra("title"));
        // Only the prefix is fixed, because the accountId value depends on the signed-in account.
        assertTrue(page.getStringExtra("url").startsWith("http://127.0.0.1:18080/act/teacher?&accountId="));
    }

    @Test
    public void anActivityTipThatIsOffShowsItsTextInstead() {
        // Switches the seeded tip's msgState to 0 before the screen requests it; with the tip off,
        // the tap shows the tip's text as a toast and starts nothing.
        server.store().seededObject("foundTip").put("msgState", 0);
        JxFoundEntranceActivity entrance = (JxFoundEntranceActivity) AppDriver.open(JxFoundEntranceActivity.class);
        AppDriver.waitFor(() -> entrance.tipMsg != null, 5000);
        AppDriver.tapItem((ListView) entrance.findViewById(R.id.found_entrance_list_view), JxFoundEntranceActivity.ITEM_ACTIVITY);
        assertEquals("评选活动即将开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entrance).getNextStartedActivity());
    }

    @Test
    public void theJiangxiStudyPageLoadsTheAddressTheServerGives() {
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.JxStudyActivity"));
        WebView page = ((JxStudyActivity) study).webView;
        // The screen takes the address from a server reply, so the test polls the WebView's last
        // loaded URL until it matches.
        AppDriver.waitFor(() -> "http://127.0.0.1:18080/cp/622".equals(shadowOf(page).getLastLoadedUrl()), 5000);
    }

    @Test
    public void searchShowsMatchesAndNothingForAnUnknownName() {
        Activity study = AppDriver.start(new Intent("cn.teltaren.xxt.StudyActivity"));
        ListView results = (ListView) study.findViewById(R.id.zj_study_search_list_view);
        EditText search = (EditText) study.findViewById(R.id.study_search_edit_text);
        // Each text change runs a search, and this term matches one app.
        search.setText("数学");
        AppDriver.waitFor(() -> results.getAdapter().getCount() == 1, 5000);
        assertEquals("初中数学", ((FoundCpBean) results.getAdapter().getItem(0)).getName());

        search.setText("天文");
        // With no match there is no row to wait for, so the hidden progress bar marks the search
        // as done; the empty list must still be shown.
        AppDriver.waitFor(() -> study.findViewById(R.id.search_progressbar).getVisibility() == View.GONE, 5000);
        assertEquals(0, results.getAdapter().getCount());
        assertTrue(results.isShown());
    }

    /** The study page from the real login: nothing in this version's home starts the found entrance, opened by its class, whose 学习 row opens it. */
    private static Activity studyPage() {
        AppDriver.newProcess();
        // Signs in through the launcher and password page with the account's real password, unlike
        // the direct signIn in setUp.
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        Activity entrance = AppDriver.open(FoundEntranceActivity.class);
        AppDriver.tapItem((ListView) entrance.findViewById(R.id.found_entrance_list_view), FoundEntranceActivity.ITEM_STUDY);
        return AppDriver.next(entrance, 5000);
    }

    @Test
    public void theStudyPagesContentFilterOpensItsChoices() {
        Activity study = studyPage();
        // Each filter button starts with the all value in its label.
        assertTrue(AppDriver.texts(study).containsAll(java.util.List.of("学段 (全)", "学科 (全)", "内容 (全)")));
        AppDriver.click(study, "内容 (全)");
        assertEquals(View.VISIBLE, study.findViewById(R.id.category_type_top_view).getVisibility());
    }

    @Test
    public void theStudyPagesStageFilterListsThatStagesApps() {
        Activity study = studyPage();
        ListView list = (ListView) study.getWindow().getDecorView().findViewById(R.id.found_cp_list_id);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
        AppDriver.click(study, "学段 (全)");
        // The stage choices open in a popup, reached through the application shadow's latest popup
        // window.
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.waitFor(() -> AppDriver.find(choices, "小学") != null, 5000);
        GridView grid = (GridView) choices.findViewById(R.id.more_content_grid_view);
        View primary = AppDriver.find(choices, "小学");
        // performItemClick needs a position, taken from the grid view that shows the stage's text.
        int position = grid.getPositionForView(primary);
        grid.performItemClick(primary, position, position);
        // Choosing the first stage narrows the list from three apps to two, in the order asserted
        // below.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals("口算练习", ((FoundCpBean) list.getAdapter().getItem(0)).getName());
        assertEquals("英语听读", ((FoundCpBean) list.getAdapter().getItem(1)).getName());
        // The button label now names the chosen stage; clicking it again reopens the choices, and
        // the grid from the first opening is reused.
        AppDriver.click(study, "学段 (小学)");
        View all = AppDriver.find(choices, "全部");
        position = grid.getPositionForView(all);
        grid.performItemClick(all, position, position);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
        // Choosing the all entry brings back all three apps, and the label then shows that entry's
        // text.
        assertEquals("学段 (全部)", AppDriver.text(study, R.id.zj_study_section_bt_text));
    }
}
