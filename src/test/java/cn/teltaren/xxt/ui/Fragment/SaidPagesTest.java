/*
 * Opens the "said" fragments through AppDriver.show and checks that each web view loads the page
 * address the stub server gives. For the parents page, the test answers a camera request with a
 * JPEG and expects the page to receive an uploadImage call with server file URLs. web unwraps the
 * pull-to-refresh container, and waitForPage checks for an exact loaded URL. Every test runs on a
 * fresh process state and a fresh server.
 */
package cn.teltaren.xxt.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.common.storage.AppCacheDirUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** The GD "said" pages: the page address from the server (10082), a photo uploaded into the page. */
@RunWith(RobolectricTestRunner.class)
public class SaidPagesTest {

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
     * pullToRefreshWeb is a PullToRefreshWebView wrapper; Robolectric tracks loads on the inner
     * WebView returned by getRefreshableView.
     */
    private static WebView web(Fragment page) {
        return ((PullToRefreshWebView) page.getView().findViewById(R.id.pullToRefreshWeb)).getRefreshableView();
    }

    /**
     * The URL has to match exactly, so an extra query string or a trailing slash keeps the wait
     * going until its 10000 limit.
     */
    private static void waitForPage(WebView web, String url) {
        AppDriver.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 10000);
    }

    @Test
    public void theAllSaidPageOpensTheAddressTheServerGives() {
        AppDriver.signIn(server.store(), "13900000001");
        waitForPage(web(AppDriver.show(new AllSaidFragment())), "http://127.0.0.1:18080/cp/622");
    }

    @Test
    public void aPhotoTakenForTheParentsPageIsUploadedAndHandedToThePage() throws IOException {
        AppDriver.signIn(server.store(), "13900000001");
        // The fragment's own activity is the one that starts the camera intent and later takes its
        // result.
        ParentsSaidFragment page = AppDriver.show(new ParentsSaidFragment());
        Activity host = page.getActivity();
        WebView web = web(page);
        waitForPage(web, "http://127.0.0.1:18080/cp/620");

        // the page asks for a photo; the camera writes it where the app asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qtapp://api/camera/");
        // CAMERA is granted on the application just before the request, and the recorded camera
        // intent is taken from the host activity.
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG goes into AppCacheDirUtil's picture dir under the last path segment of
        // EXTRA_OUTPUT, so only the file name from the output URI is used here.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(AppCacheDirUtil.getPictureDir(host), output.getLastPathSegment()));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());

        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadImage("), 10000);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.matches("javascript:uploadImage\\(\\[\"http://127.0.0.1:18080/files/[^\"]+\"\\],\\[\"http://127.0.0.1:18080/files/[^\"]+\"\\]\\)"));
    }
}
