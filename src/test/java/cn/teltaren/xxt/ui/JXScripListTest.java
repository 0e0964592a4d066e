/*
 * Robolectric tests of the older message tab: where its contacts button leads, whether its message
 * receiver is released on destroy, and how repeated received-message broadcasts affect its row
 * list. Each test signs a parent into a fresh stub server store, then starts the tab. It uses the
 * driver when only the running screen matters, and a Robolectric activity controller when the test
 * must step the lifecycle itself.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.view.NoScrollListView;
import stubserver.StubServer;

/** The older JX message tab (JXScripListActivity): its contacts button opens the contact book. */
@RunWith(RobolectricTestRunner.class)
public class JXScripListTest {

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

    @Test
    public void theContactsButtonOpensTheContactBook() {
        AppDriver.signIn(server.store(), "13900000001");
        JXScripListActivity tab = (JXScripListActivity) AppDriver.start(
                new Intent(BaseApplication.getAppContext(), JXScripListActivity.class));
        // The tab is expected to open the contact book by an implicit action, passing formeIndex 1
        // along with it.
        AppDriver.tap(tab.findViewById(R.id.jx_scrip_contact_btn));
        Intent next = AppDriver.nextStarted(tab, 5000);
        assertEquals("cn.teltaren.xxt.ContactsActivity", next.getAction());
        assertEquals(1, next.getIntExtra("formeIndex", 0));
    }

    @Test
    public void closingTheTabUnregistersItsMessageReceiver() {
        AppDriver.signIn(server.store(), "13900000001");
        // setup runs create, start and resume, so the receiver is registered before the teardown
        // steps below.
        ActivityController<JXScripListActivity> tab = Robolectric.buildActivity(JXScripListActivity.class,
                new Intent(BaseApplication.getAppContext(), JXScripListActivity.class)).setup();
        tab.pause().stop().destroy();
        // Searches every receiver still registered with the application, not only those matching
        // one action, so a leftover registration under any filter is caught.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof JXScripListActivity.MessageChangeReceiver));
    }

    @Test
    public void eachNewMessageRebuildsTheRowsInsteadOfAddingThemAgain() {
        AppDriver.signIn(server.store(), "13900000001");
        JXScripListActivity tab = (JXScripListActivity) AppDriver.start(
                new Intent(BaseApplication.getAppContext(), JXScripListActivity.class));
        // the rows (homework, chat, SMS, class notice) are built only in these builds
        tab.pkName = "com.kuaike.app";
        // Two broadcasts in a row: if each one appended rows instead of rebuilding them, the list
        // would end with eight rows instead of four.
        tab.sendBroadcast(new Intent(ActionNames.RECEIVED_ACTION));
        tab.sendBroadcast(new Intent(ActionNames.RECEIVED_ACTION));
        // Broadcast delivery is queued on the main looper, so the looper is drained before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        NoScrollListView list = tab.findViewById(R.id.jx_scrip_listview);
        assertEquals(4, list.getAdapter().getCount());
    }
}
