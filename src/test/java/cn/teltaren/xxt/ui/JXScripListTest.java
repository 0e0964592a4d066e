/*
 * Signs a user in, opens JXScripListActivity directly, taps its contacts button and checks the
 * intent it started: the ContactsActivity action and formeIndex 1.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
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
        AppDriver.tap(tab.findViewById(R.id.jx_scrip_contact_btn));
        // The returned intent is inspected as it stands. Because the extra is read with default 0,
        // a missing formeIndex fails the second assert.
        Intent next = AppDriver.nextStarted(tab, 5000);
        assertEquals("cn.teltaren.xxt.ContactsActivity", next.getAction());
        assertEquals(1, next.getIntExtra("formeIndex", 0));
    }
}
