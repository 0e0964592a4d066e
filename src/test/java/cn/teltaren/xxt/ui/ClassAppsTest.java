/*
 * Checks that the tile at grid position 8 on the class-management screen changes what it opens as
 * the signed-in account's state changes on the StubServer. Each test starts with
 * AppDriver.newProcess and a server on the default port, and the server is stopped afterwards.
 * tapTile waits for the grid to fill, taps, and returns the intent the screen started, so one
 * helper covers all three stages. The stages must run in order, because each one builds on the
 * store state the previous stage left.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** The class's apps: the grid the server sends, a tile that needs the business opened. */
@RunWith(RobolectricTestRunner.class)
public class ClassAppsTest {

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
     * Waits until the adapter holds exactly ten items and a click listener is attached, because
     * tapping earlier would hit an empty or inert grid. The result is the next intent the activity
     * starts within five seconds.
     */
    private static Intent tapTile(Activity apps, int position) {
        GridView grid = apps.findViewById(R.id.classmanager_gridview);
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10
                && grid.getOnItemClickListener() != null, 5000);
        AppDriver.tapItem(grid, position);
        return AppDriver.nextStarted(apps, 5000);
    }

    @Test
    public void aTileNeedsTheBusinessOpenedAndTheKidFinderOpensOnceItIs() {
        // not opened: the role's level is 0 and a tile leads to the guest limit (login)
        AppDriver.signIn(server.store(), "13900000002");
        Activity apps = AppDriver.start(new Intent("cn.teltaren.xxt.ClassManagementActivity"));
        assertEquals("cn.teltaren.xxt.NewsLoginActivity", tapTile(apps, 8).getAction());

        // the business opened: the kid finder asks the server (100229), which has not opened it yet
        server.store().markOpened("13900000002");
        // Signs in again after markOpened so the new session carries the opened state now held in
        // the server store.
        AppDriver.signIn(server.store(), "13900000002");
        apps = AppDriver.start(new Intent("cn.teltaren.xxt.ClassManagementActivity"));
        assertEquals(KidWhereTipActivity.class.getName(), tapTile(apps, 8).getComponent().getClassName());

        // once the test opens the kid finder too, its page opens
        server.store().attendance().openKidWhere(2002);
        // There is no new sign-in here, because only the server's attendance state changed; the
        // tile consults that state when it is tapped.
        apps = AppDriver.start(new Intent("cn.teltaren.xxt.ClassManagementActivity"));
        Intent page = tapTile(apps, 8);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/kidwhere", page.getStringExtra("url"));
    }
}
