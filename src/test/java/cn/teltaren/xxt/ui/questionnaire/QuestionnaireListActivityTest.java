/*
 * Drives the questionnaire list on a fresh app process and a stub server. After a real login it
 * starts the list screen and waits for the server's three questionnaires. It checks that clicking
 * a row launches the browser screen with that row's page address. It then follows the
 * reward-record button to a second list and checks its two rows. Each test starts its own server
 * after newProcess and stops it afterwards, so no server state carries from one test to the next.
 */
package cn.teltaren.xxt.ui.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import stubserver.StubServer;

/** Questionnaires (100712) open their page; the user's own reward records (100713), newest first. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireListActivityTest {

    /**
     * The stub server for one test, created in startServer and stopped in stopServer.
     */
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

    /**
     * Both lists are pull-to-refresh wrappers, and the rows, adapter and item clicks live on the
     * inner ListView, so this helper unwraps it.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void questionnairesOpenTheirPageAndRewardsAreTheUsersOwn() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // nothing in the app starts the questionnaire list: opened by its class (it reads no extras)
        Activity questionnaires = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", QuestionnaireListActivity.class.getName()));
        ListView rows = list(questionnaires, R.id.questionnaire_listview);
        // The list fills from the server's reply asynchronously, so the test polls for up to 10
        // seconds until exactly three rows are present; asserting at once would see an empty list.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 3, 10000);
        assertEquals("家庭作业量调查", AppDriver.rowText(rows, 0, R.id.questionnaire_item_title));

        // Clicks position 2, the third row, with id 2; the expected page address ends with that
        // row's number, so the page is chosen by the clicked row.
        rows.performItemClick(null, 2, 2);
        Intent page = shadowOf(questionnaires).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/q/2", page.getStringExtra("url"));

        questionnaires.findViewById(R.id.questionnaire_reward_record_btn).performClick();
        // next waits up to 5 seconds for the activity the reward-record button starts.
        Activity rewards = AppDriver.next(questionnaires, 5000);
        ListView records = list(rewards, R.id.questionnaire_record_listview);
        AppDriver.waitFor(() -> AppDriver.items(records).getCount() == 2, 10000);
        assertEquals("午餐满意度调查", AppDriver.rowText(records, 0, R.id.reward_record_title));
        // Row 1's reward text checks the second record as well, so both records are confirmed, not
        // only the newest.
        assertEquals("5积分", AppDriver.rowText(records, 1, R.id.reward_record_reward));
    }
}
