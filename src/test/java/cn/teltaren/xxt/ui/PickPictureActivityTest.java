/*
 * Follows a web page's upload request end to end. The browser's WebViewClient is handed the qtapp
 * URL, the picker it starts is run as a real activity, a PNG is fed back as the gallery result,
 * and the picker's own result is passed back to the browser. The browser then loads a javascript:
 * call on the page. That call is checked against the stub's file addresses, and the uploaded bytes
 * are compared with the file.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** The web page's picture upload (qtapp://api/uploadImage/n): the picker picks from the gallery, uploads, and the page gets the addresses. */
@RunWith(RobolectricTestRunner.class)
public class PickPictureActivityTest {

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
    public void aPictureThePagePicksIsUploadedAndItsAddressHandedToThePage() throws Exception {
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity page = AppDriver.start(new Intent("cn.teltaren.xxt.BrowserActivity")
                .putExtra("url", "http://127.0.0.1:18080/site/page").putExtra("title", "页面"));
        WebView web = page.findViewById(R.id.webview);
        // Storage read permission is granted before the request so that the picker can read the
        // gallery file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calling shouldOverrideUrlLoading directly is how the page's navigation to the qtapp URL
        // is simulated here.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qtapp://api/uploadImage/1");

        Intent pick = AppDriver.nextStarted(page, 5000);
        // The picker intent runs as its own activity, and the picker in turn asks for a gallery
        // pick.
        Activity picker = AppDriver.start(new Intent(pick));
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG is written, so any image handling in the picker works on valid
            // data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker finishes once its upload is done. Its result code and intent are then relayed
        // to the page by hand, because no activity stack delivers them here.
        AppDriver.waitFor(picker::isFinishing, 10000);
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        String script = shadowOf(web).getLastLoadedUrl();
        // The \1 back-reference forces both arrays to hold the same /files/<n> address. Group 1 is
        // then the id of the stored upload, whose bytes must equal the PNG.
        Matcher address = Pattern.compile("javascript:uploadImage\\(\\[\"http://127.0.0.1:18080/files/(\\d+)\"\\],\\[\"http://127.0.0.1:18080/files/\\1\"\\]\\)").matcher(script);
        assertTrue(script, address.matches());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store().upload(address.group(1)));
    }
}
