/*
 * Runs DownloadFileService's onHandleIntent with a url and a file name, as a notice's document row
 * starts it. It then watches for what the service does next: an ACTION_VIEW activity start with
 * the saved bytes, or a failure toast. saveUpload puts the bytes in the server's store and returns
 * the name used in the /files/ url. External storage is mounted before each test, and one test
 * unmounts it to cover the fallback into the app's own files.
 */
package cn.teltaren.xxt.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.teltaren.xxt.AppDriver;
import stubserver.StubServer;

/** The document download service, started as a notice's document row starts it: fetches the file and opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        // Mounted by default so the service takes the external fileCache path. The last test
        // overrides this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent download(String url) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, DownloadFileService.class).putExtra("url", url).putExtra("name", "plan.txt");
    }

    /** The service fetches 开学计划 the server holds; what it then starts to open the file. */
    private Intent fetchThePlanAndOpenIt() {
        String name = server.store().saveUpload("开学计划".getBytes(StandardCharsets.UTF_8));
        // onHandleIntent is called directly instead of starting the service, so the work begins on
        // the test thread. The opening activity is still waited for, with a 10000 ms limit.
        Robolectric.buildIntentService(DownloadFileService.class).create().get()
                .onHandleIntent(download("http://127.0.0.1:18080/files/" + name));
        final Intent[] opened = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        // getNextStartedActivity removes each intent from the queue, so a later call would not
        // return the same one.
        AppDriver.waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return opened[0];
    }

    @Test
    public void aDocumentIsFetchedFromTheServerAndOpened() throws Exception {
        assertEquals(Intent.ACTION_VIEW, fetchThePlanAndOpenIt().getAction());
        // The expected path is the external storage root plus jiangxi/fileCache and the name
        // extra, so changing the name in download changes where to look.
        File saved = new File(Environment.getExternalStorageDirectory(), "jiangxi/fileCache/plan.txt");
        assertEquals("开学计划", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileTheServerDoesNotHoldSaysItCannotBeOpened() {
        Robolectric.buildIntentService(DownloadFileService.class).create().get()
                .onHandleIntent(download("http://127.0.0.1:18080/files/none"));
        AppDriver.waitFor(() -> "打开失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void withoutExternalStorageTheDocumentIsKeptInTheAppsOwnFilesAndOpened() throws Exception {
        // Unmounted before the fetch, so the file lands under getFileStreamPath with the name
        // extra instead of in the external cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(Intent.ACTION_VIEW, fetchThePlanAndOpenIt().getAction());
        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("plan.txt");
        assertEquals("开学计划", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
