/*
 * Launches the share activity by its action with a fixed title, text and link, changing only
 * fromType and scene. The first case taps the other-apps button and inspects the chooser; the
 * second needs no tap at all.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;

/** The share dialog: "other" hands text and link to the system share sheet; a web share with a scene goes straight to the messenger. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @Before
    public void newProcess() {
        AppDriver.newProcess();
    }

    /**
     * Every share carries the same content, so the expected text can be written out literally in
     * the assertions.
     */
    private static Intent share(int fromType, String scene) {
        return new Intent("cn.teltaren.xxt.SharePopup").putExtra("fromType", fromType).putExtra("scene", scene)
                .putExtra("title", "亲子阅读月").putExtra("content", "一起来读书").putExtra("url", "http://127.0.0.1:18080/a");
    }

    @Test
    public void otherAppsGetTheTextWithTheLink() {
        Activity popup = AppDriver.start(share(1, "1"));
        popup.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content, then two spaces, then the url. The popup closes once the
        // chooser has started.
        assertEquals("一起来读书  http://127.0.0.1:18080/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aWebShareToChatsSkipsThePanelAndNeedsTheMessenger() {
        Activity popup = AppDriver.start(share(3, "2"));
        // With fromType 3 and scene 2 the popup acts as soon as it launches. No messenger is
        // installed under Robolectric, so it shows the install toast and closes.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isFinishing());
    }
}
