/*
 * Opens the information-gift list with a title and an id extra against the stub server, and checks
 * the rows it fetches and the screen a row opens. The second case logs in through the login
 * screen, removes the active network, and expects a toast and an empty list. Each case gets a
 * fresh process and a server on the default port, stopped after the test.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Information gifts (100711): the newest first; a row opens its page in the web mission screen. */
@RunWith(RobolectricTestRunner.class)
public class ZiXunMessListActivityTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aGiftOpensItsPage() {
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ZiXunMessListActivity.class)
                .putExtra("title", "资讯礼品").putExtra("id", 1));
        // The rows live in the ListView inside the pull-to-refresh wrapper, so they are read from
        // its refreshable view.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.zixunlipin_main_refresh_id)).getRefreshableView();
        // Rows load from the server after the screen starts, so the test waits up to ten seconds
        // for both to arrive.
        AppDriver.waitFor(() -> AppDriver.items(rows).getCount() == 2, 10000);
        View first = AppDriver.items(rows).getView(0, null, rows);
        assertEquals("听力训练礼包", ((TextView) first.findViewById(R.id.active_title)).getText().toString());

        rows.performItemClick(first, 1, 0);
        Intent page = AppDriver.nextStarted(list, 5000);
        assertEquals(WebMissionActivity.class.getName(), page.getComponent().getClassName());
        // The url is the failure message, so a failing check shows it; the id parameter must be
        // followed by further parameters.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("?id=33&"));
    }

    @Test
    public void withoutANetworkThePageOpensEmptyAndSaysSo() {
        AppDriver.newProcess(); // no role signed in by hand: the user logs in
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // Clearing the active network info makes the app see no network; it is done before the
        // list starts so that its first load already meets it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ZiXunMessListActivity.class)
                .putExtra("title", "资讯礼品").putExtra("id", 1));
        assertEquals(list.getString(R.string.toast_no_network), ShadowToast.getTextOfLatestToast());
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.zixunlipin_main_refresh_id)).getRefreshableView();
        // Nothing was fetched, so the list holds no rows.
        assertEquals(0, AppDriver.items(rows).getCount());
    }
}
