/*
 * Tests the vote list for two roles against a stub server. A parent, signed in directly, sees two
 * votes and no create button. A teacher, after a full login, sees three votes, and the create
 * button opens the publishing web page. That page's query carries the city, user id, role type and
 * current session. Both tests open the list by its action and read rows through the
 * pull-to-refresh wrapper's inner ListView.
 */
package cn.teltaren.xxt.ui.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** Votes (100141): a parent sees the votes of the child's class; a teacher sees all of his classes and publishes on the web page. */
@RunWith(RobolectricTestRunner.class)
public class VoteListActivityTest {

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
     * Builds the row view for the position from the adapter and reads its title, which gives what
     * the adapter renders without scrolling the list.
     */
    private static String title(ListView rows, int position) {
        return ((TextView) AppDriver.items(rows).getView(position, null, rows).findViewById(R.id.vote_item_title)).getText().toString();
    }

    @Test
    public void aParentSeesTheVotesOfTheChildsClassOnly() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity votes = AppDriver.start(new Intent("cn.teltaren.xxt.VoteListActivity"));
        ListView rows = ((PullToRefreshListView) votes.findViewById(R.id.vote_list_view)).getRefreshableView();
        // Waits for exactly two rows, then checks the titles in this order.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 2, 10000);
        assertEquals("春游去哪里", title(rows, 0));
        assertEquals("校服款式", title(rows, 1));
        // For a parent the create button is GONE, so it takes no space, rather than merely
        // invisible.
        assertEquals(View.GONE, votes.findViewById(R.id.vote_create).getVisibility());
    }

    @Test
    public void aTeacherSeesAllHisClassesAndPublishesOnTheWebPage() {
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        // nothing in the app starts the vote list (only the notification of GuangdongLoadDataService, which nothing starts): opened by its action
        Activity votes = AppDriver.start(new Intent("cn.teltaren.xxt.VoteListActivity"));
        ListView rows = ((PullToRefreshListView) votes.findViewById(R.id.vote_list_view)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 3, 10000);

        votes.findViewById(R.id.vote_create).performClick();
        // The url extra must end with the session BaseApplication currently holds, so a missing or
        // different session fails the comparison.
        Intent publish = shadowOf(votes).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/site/vote/publish?CityId=gd&UserId=1001&RoleType=1&Session="
                + BaseApplication.getSession(), publish.getStringExtra("url"));
    }
}
