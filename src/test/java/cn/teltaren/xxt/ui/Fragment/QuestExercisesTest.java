/*
 * Drives the exercises fragment inside a bare FragmentActivity against a local stub server. After
 * sign-in, the fragment's web view has to load the page address the server hands out. The test
 * then plays the camera for a page request and expects the page to get a JavaScript uploadImage
 * call carrying two server file URLs. Each test calls AppDriver.newProcess before starting a fresh
 * server and stops the server afterwards, so every test reads its own store.
 */
package cn.teltaren.xxt.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Web exercises: the page address from the server (cp 10082, id 624), a photo the page asks for uploaded into it. */
@RunWith(RobolectricTestRunner.class)
public class QuestExercisesTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        // Started after newProcess so the app reset comes first; signIn and every assertion read
        // this server's store.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theExercisesPageOpensAndAPhotoItAsksForIsUploadedIntoIt() throws IOException {
        AppDriver.signIn(server.store(), "13900000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestExercisesFragment page = QuestExercisesFragment.newInstance("解题", "");
        // commitNow runs the transaction at once, so getView below already returns the inflated
        // layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.getView().findViewById(R.id.pullToRefreshWeb);
        AppDriver.waitFor(() -> "http://127.0.0.1:18080/cp/624".equals(shadowOf(web).getLastLoadedUrl()), 10000);

        // the page asks for the camera; the camera writes the photo where the app asked
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qtapp://api/camera");
        // Robolectric records the started intent instead of opening a camera, so the test answers
        // it itself.
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // getPath of the EXTRA_OUTPUT URI is used directly as a file path, and a 40x30 RGB JPEG is
        // written there before the result is delivered.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // RESULT_OK comes with an empty data Intent, so the photo exists only in the file written
        // above.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());

        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadImage("), 10000);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.matches("javascript:uploadImage\\(\\[\"http://127.0.0.1:18080/files/[^\"]+\"\\],\\[\"http://127.0.0.1:18080/files/[^\"]+\"\\]\\)"));
    }
}
