/*
 * Drives the campus news screens under Robolectric against a StubServer on its default port. Each
 * test resets the app process, then starts the server, and the server is stopped after the test.
 * The helpers chain into one path: newsList logs a parent in and opens the list, openNews waits
 * for the loaded list and clicks a row to reach the details page, and comment types into the box
 * and presses send. Tests then check what the screens show and what the server's "newsComments"
 * records hold. Tests that stop the server start it again in a finally block, so the @After stop
 * still finds a running server.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import app.ui.dialog.ProgressDialogHelper;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Campus news (10078), a news page with its comment box (10079) and the comment list (100710). */
@RunWith(RobolectricTestRunner.class)
public class XiaoYuanNewsTest {

    private StubServer server;

    /**
     * Runs before every test, so each one starts from a reset process with a new server.
     */
    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the same extras the list sends and opens the details page directly, so the caller
     * decides who is signed in. For example, newsPage("24", "1") loads .../site/news/24 and shows
     * "1" as the comment count.
     */
    private static Activity newsPage(String id, String count) {
        return AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", XiaoYuanNewsDetailsActivity.class.getName())
                .putExtra("url", "http://127.0.0.1:18080/site/news/" + id).putExtra("title", "新闻")
                .putExtra("id", id).putExtra("count", count));
    }

    /** Logs the parent in and opens the campus news list (nothing in the app starts it: opened by its class). */
    private static Activity newsList() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        return AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", XiaoYuanNewsActivity.class.getName()));
    }

    /** Opens the news item at the list position (the pull header is position 0) once the list shows. */
    private static Activity openNews(Activity list, int position) {
        // Waits until the adapter reports four entries before clicking, so the click lands on a
        // loaded row and not on an empty list.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.news_main_refresh_id)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 4, 10000);
        // Passes no row view; the position doubles as the item id, and AppDriver.next then returns
        // the activity this click started.
        rows.performItemClick(null, position, position);
        return AppDriver.next(list, 5000);
    }

    /**
     * The text must be set before the send button is clicked, because the click reads whatever the
     * box holds at that moment.
     */
    private static void comment(Activity page, String text) {
        ((EditText) page.findViewById(R.id.chat_edit2)).setText(text);
        page.findViewById(R.id.news_details_fabiao_button_id).performClick();
    }

    @Test
    public void aCommentOnANewsPageIsStoredAndListed() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // nothing in the app starts the campus news list: opened by its class (it reads no extras)
        Activity list = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", XiaoYuanNewsActivity.class.getName()));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.news_main_refresh_id)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 4, 10000);
        // Row 1 is the first news item, since the pull header takes position 0.
        assertEquals("秋季运动会圆满落幕", AppDriver.rowText(rows, 1, R.id.news_item_title));
        assertEquals("评论 1", AppDriver.rowText(rows, 1, R.id.news_item_comments));

        // Position 2 is the item whose page is news 24, as the loaded URL checks below.
        rows.performItemClick(null, 2, 2);
        Activity page = AppDriver.next(list, 5000);
        assertEquals("http://127.0.0.1:18080/site/news/24",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        comment(page, "祝贺同学们");
        TextView count = page.findViewById(R.id.news_details_pinlun_button_id);
        // The count button changes from "1" to "2" only after the server accepts the comment.
        // Waiting for it guarantees that the record exists before index 0 is read.
        AppDriver.waitFor(() -> "2".equals(count.getText().toString()), 10000);
        // The store held no comments before this test, so index 0 is the one just sent. Its name
        // comes from the logged-in parent's account.
        JSONObject stored = server.store().records("newsComments").get(0);
        assertEquals("张明家长", stored.getString("name"));
        assertEquals("24", stored.getString("newsId"));

        count.performClick();
        Activity comments = AppDriver.next(page, 5000);
        ListView commentRows = ((PullToRefreshListView) comments.findViewById(R.id.news_comments_refresh_id)).getRefreshableView();
        // Two entries: the comment just added and the one already seeded for this item.
        AppDriver.waitFor(() -> AppDriver.items(commentRows).getCount() == 2, 10000);
        assertEquals("评论（2）", ((TextView) commentRows.getAdapter().getView(1, null, commentRows)).getText().toString());
        // The new comment is listed before the older seeded one.
        assertEquals("祝贺同学们", AppDriver.rowText(commentRows, 0, R.id.news_comment_content));
        assertEquals("孩子们很开心", AppDriver.rowText(commentRows, 1, R.id.news_comment_content));
    }

    @Test
    public void theNewsListIsNotLeftLoadingWhenTheServerCannotBeReached() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // The server is stopped only after login succeeds, so only the list's own request fails.
        server.stop();
        try {
            AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", XiaoYuanNewsActivity.class.getName()));
            // Allows time for the failed request to come back before checking that no progress
            // dialog is still open.
            AppDriver.settle(15000);
            assertFalse(ProgressDialogHelper.isProgressShowing());
        } finally {
            // Restarted so that the @After stop still has a server to stop.
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void pullingUpTheCommentsOfANewsItemWithoutCommentsEnds() {
        Activity page = openNews(newsList(), 1);
        // Position 1 is an item with no comments, so the comment list it opens is empty.
        assertEquals("0", AppDriver.text(page, R.id.news_details_pinlun_button_id));
        page.findViewById(R.id.news_details_pinlun_button_id).performClick();
        Activity comments = AppDriver.next(page, 5000);
        PullToRefreshListView pull = comments.findViewById(R.id.news_comments_refresh_id);
        AppDriver.settle(10000);
        // the user pulls the empty list up and lets go: there is nothing older, and the pull ends
        AppDriver.drag(pull, true);
        AppDriver.settle(10000);
        // A hidden footer means the load-more state has ended instead of spinning.
        assertFalse(pull.isFooterShown());
    }

    @Test
    public void pullingUpAnEmptyNewsListEnds() {
        // The seeded news is cleared before login, so the list request returns nothing.
        server.store().seeded("news").clear();
        Activity list = newsList();
        PullToRefreshListView pull = list.findViewById(R.id.news_main_refresh_id);
        AppDriver.settle(10000);
        AppDriver.drag(pull, true);
        AppDriver.settle(10000);
        assertFalse(pull.isFooterShown());
    }

    /** Android 14 refuses a receiver registered without saying whether other apps may reach it. */
    @Test
    public void aNewsPageOpensWhereThePlatformChecksReceiversExportFlags() {
        // Makes Robolectric enforce receiver export flags. The test passes only if opening the
        // page does not throw. The property is cleared in finally so later tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            openNews(newsList(), 2);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void aClosedNewsPageIsNoLongerSentPictures() {
        Activity list = newsList();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.news_main_refresh_id)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 4, 10000);
        // The click only records a start intent; nextStarted takes it, and the page is built from
        // it and driven through to destroy.
        rows.performItemClick(null, 2, 2);
        // the reader opens the news page and leaves it; a picture chosen later is announced
        Robolectric.buildActivity(XiaoYuanNewsDetailsActivity.class, AppDriver.nextStarted(list, 5000))
                .setup().pause().stop().destroy();
        // Sent after the page is destroyed; idling the main looper delivers it to any receiver
        // still registered, and the test passes if nothing throws.
        list.sendBroadcast(new Intent("com.xxt.axw.send.pic").putExtra("images", "[]"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOnANewsPageThatFollowedALinkGoesBackInThePage() {
        Activity page = openNews(newsList(), 2);
        WebView web = page.findViewById(R.id.webview);
        // the reader follows a link in the news page: the history holds the news and the next page
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/site/news/23");
        // The first down/up pair finds history in the WebView, so it goes back inside the page and
        // the activity stays open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The second back press closes the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBlankCommentIsRefusedAndAGuestIsSentToLogin() {
        // Signs in through the store without the login screens.
        AppDriver.signIn(server.store(), "13900000001");
        Activity page = newsPage("24", "1");
        // Text made only of spaces counts as empty and is refused with a toast.
        comment(page, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // After this reset the page is opened with no one signed in. Sending a comment then starts
        // the login activity, whose action is the package name plus
        // ActivityNames.newsLoginActivity.
        AppDriver.newProcess();
        Activity guestPage = newsPage("24", "1");
        comment(guestPage, "我也想说");
        assertEquals("cn.teltaren.xxt." + ActivityNames.newsLoginActivity, shadowOf(guestPage).getNextStartedActivity().getAction());
        // Neither the blank comment nor the guest comment reached the server.
        assertTrue(server.store().records("newsComments").isEmpty());
    }
}
