/*
 * Opens the share screen by class name after signing in, then checks two share routes. The SMS
 * route must carry the share text the server supplied. The messenger route must report that its
 * client is not installed. Server start and sign-in happen before every test.
 */
package cn.teltaren.xxt.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** "Share for a gift": the share content comes from the server; the messenger SDK is a stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWXTest {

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
    public void theServersShareTextGoesOutBySmsAndTheMessengerIsMissing() {
        Activity share = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", ShareToWX.class.getName()));
        // the SMS carries the text the server gave (100720) once it has arrived
        AppDriver.waitFor(() -> {
            share.findViewById(R.id.share_to_msg).performClick();
            Intent sms = shadowOf(share).getNextStartedActivity();
            return "vnd.android-dir/mms-sms".equals(sms.getType())
                    && "家校沟通好帮手，下载即送积分".equals(sms.getStringExtra("sms_body"));
        }, 10000);

        share.findViewById(R.id.share_to_wx_weixin).performClick();
        // No messenger client is installed in the test environment, so the app shows its install
        // prompt.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
