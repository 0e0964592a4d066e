/*
 * Opens the activity list by its intent action for a user signed in during setup. It waits for the
 * stub server's two entries and checks them by title. Clicking the first must open a page whose
 * url carries the token the server recorded for the cpLogin call, plus the city and user ids.
 * Clicking the second opens its plain url and leaves no loading dialog showing.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Activities (10076): newest first; one that needs a login opens its page with the user's token (10084). */
@RunWith(RobolectricTestRunner.class)
public class HuoDongListActivityTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Sign-in is done in setup here, since both tests need the same signed-in user before the
        // list opens.
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anActivityNeedingALoginOpensWithTheUsersToken() {
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.HuoDongListActivity"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.huodong_listview)).getRefreshableView();
        // The rows arrive asynchronously; the wait allows up to 10000 ms for exactly two.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 2, 10000);
        View first = AppDriver.items(rows).getView(0, null, rows);
        assertEquals("寒假读书打卡", ((TextView) first.findViewById(R.id.active_title)).getText().toString());

        // The click position is one more than the adapter index, as with a single header row. The
        // second test uses position 2 for item 1.
        rows.performItemClick(first, 1, 0);
        Activity page = AppDriver.next(list, 10000);
        String url = page.getIntent().getStringExtra("url");
        // The token is read back from the first cpLogin record the stub stored. This ties the url
        // to the login call the click made rather than to a fixed value.
        String token = server.store().records("cpLogin").get(0).getString("token");
        // Only the start of the query is pinned. CityId's value is left open, and UserId=2001 is
        // checked apart because a further parameter follows it.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/act/12?token=" + token + "&CityId="));
        assertTrue(url, url.contains("&UserId=2001&"));
    }

    @Test
    public void anActivityWithoutALoginOpensAndLeavesNoLoadingDialog() {
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.HuoDongListActivity"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.huodong_listview)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 2, 10000);
        View second = AppDriver.items(rows).getView(1, null, rows);
        assertEquals("校园开放日", ((TextView) second.findViewById(R.id.active_title)).getText().toString());

        rows.performItemClick(second, 2, 1);
        Activity page = AppDriver.next(list, 10000);
        assertEquals("http://127.0.0.1:18080/act/11", page.getIntent().getStringExtra("url"));
        // getLatestDialog returns the last dialog created. It must exist and no longer be showing,
        // or this line throws or fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
