/*
 * Checks that the send entry on MsgActivity leads to ShowMsgAndSmsActivity, and that this screen
 * shows its empty-state text for the 13800000001 account.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** The older message home (MsgActivity): its send-message entry opens the SMS boxes. */
@RunWith(RobolectricTestRunner.class)
public class MsgHomeTest {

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
    public void theSendEntryOpensTheSmsBoxes() {
        // Sign-in runs inside the test, after the stub server is up, because it writes the account
        // into that server's store.
        AppDriver.signIn(server.store(), "13800000001");
        Activity home = AppDriver.start(new Intent(BaseApplication.getAppContext(), MsgActivity.class));
        home.findViewById(R.id.tv_send_msg).performClick();
        // The test waits for the activity launched from the home screen. The no-new-SMS text shows
        // that the boxes opened with nothing to list.
        Activity boxes = AppDriver.next(home, 5000);
        assertEquals(ShowMsgAndSmsActivity.class, boxes.getClass());
        assertEquals("还没收到新短信", AppDriver.text(boxes, R.id.nodata_text));
    }
}
