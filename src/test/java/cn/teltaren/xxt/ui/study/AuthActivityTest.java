/*
 * Covers the screen that hands the user's token to another app, started by action with an "id"
 * extra. A signed-in user waits for the requesting app's name to load and confirms. The screen
 * then finishes with RESULT_OK, result 1 and the token the server recorded for the cpLogin call. A
 * guest is asked to log in instead, and declining finishes with result 0 and an empty token. Each
 * test runs on its own stub server.
 */
package cn.teltaren.xxt.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Another app asks for the user's token for a study app. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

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
    public void confirmingHandsTheTokenBackToTheCaller() {
        AppDriver.signIn(server.store(), "13900000001");
        // the apps it serves start it from outside
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("cn.teltaren.xxt.AuthActivity"), 0).activityInfo.exported);
        Activity auth = AppDriver.start(new Intent("cn.teltaren.xxt.AuthActivity").putExtra("id", "301"));
        TextView name = (TextView) auth.findViewById(R.id.auth_cp_name);
        // The name fills from the server for id "301"; waiting on it makes sure the screen has
        // loaded before confirming.
        AppDriver.waitFor(() -> "口算练习".equals(name.getText().toString()), 5000);
        auth.findViewById(R.id.auth_cp_ok).performClick();
        AppDriver.waitFor(auth::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        assertEquals(1, result.getIntExtra("result", -1));
        // The returned token must equal the one in the first recorded cpLogin call, so it is the
        // token the server issued.
        assertEquals(server.store().records("cpLogin").get(0).getString("token"), result.getStringExtra("token"));
    }

    @Test
    public void aGuestWhoDeclinesToLogInGetsNoToken() {
        Activity auth = AppDriver.start(new Intent("cn.teltaren.xxt.AuthActivity").putExtra("id", "301"));
        // With no sign-in the screen opens a dialog at once; its negative button declines the
        // login.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal's posted work, so the result is set before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(auth).getResultIntent().getIntExtra("result", -1));
        assertEquals("", shadowOf(auth).getResultIntent().getStringExtra("token"));
    }
}
