/*
 * Drives QR-code login end to end without a real camera. scan starts the capture screen, creates
 * its preview surface and takes the camera the app's CameraManager opened. It then feeds that
 * camera frames drawn by frame until the scanner starts its next screen. desktop has the server
 * store create a new scan-login each time a frame is drawn and keeps the last uuid in a one-slot
 * array. Tests then check that record: scanned after decoding, confirmed with a session after OK,
 * cancelled after refusal.
 */
package cn.teltaren.xxt.ui.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Supplier;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.ui.zxing.camera.CameraManager;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Scanning a desktop's QR code with the camera, then confirming or refusing its login. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13800000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The camera stand-in: a landscape preview frame (luminance plane) showing the text as a QR code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code square is half the shorter side: for a 640 by 480 preview it is 240 pixels,
        // placed at left 200 and top 120.
        int size = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // width*height*3/2 is the size of a YUV 4:2:0 frame, a full luminance plane followed by
        // half as many chroma bytes; only the luminance plane is drawn on.
        byte[] data = new byte[width * height * 3 / 2];
        // Everything starts white, so only the dark modules set to 0 form the code, with a light
        // margin around it.
        Arrays.fill(data, (byte) 255);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    // Row-major luminance index: row top+y times width, plus column left+x.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }

    /**
     * Starts the scanner, lets its surface appear and hands the camera's frames over, each showing
     * the desktop's code, until the scanner opens its next screen: a drawn code it cannot read (about
     * one in 200 of these), it asks the camera for again, and the desktop shows a fresh one.
     */
    private static Activity scan(Supplier<String> desktop) throws Exception {
        // a phone set to silent: the scanner plays no beep (the media player has no sound here)
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = (CaptureActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class));
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Calls surfaceCreated itself, since the preview surface gets no callback here; afterwards
        // the manager's private camera field is read through reflection.
        capture.surfaceCreated(preview.getHolder());
        Field opened = capture.getCameraManager().getClass().getDeclaredField("camera");
        opened.setAccessible(true);
        Camera device = (Camera) opened.get(capture.getCameraManager());
        ShadowCamera camera = shadowOf(device);
        // Frames are drawn at the preview size the camera reports, so their byte length matches
        // what the decoder expects.
        Camera.Size size = device.getParameters().getPreviewSize();
        AppDriver.waitFor(() -> camera.isPreviewing(), 5000);
        // Each pass draws a fresh code and waits up to 10 seconds until either the next screen has
        // started or the scanner has asked for another frame; the loop ends only when an activity
        // has started.
        do {
            camera.invokePreviewCallback(frame(desktop.get(), size.width, size.height));
            AppDriver.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null || waitsForAFrame(capture), 10000);
        } while (shadowOf(capture).peekNextStartedActivity() == null);
        return capture;
    }

    /** Whether the scanner asked the camera for another frame (it could not read the last). */
    private static boolean waitsForAFrame(CaptureActivity capture) {
        // Reads the private handler of the manager's preview callback; a non-null handler means
        // the scanner is waiting for a frame, and reflection failures become assertion errors so
        // the test fails instead of looping.
        try {
            Field callback = CameraManager.class.getDeclaredField("previewCallback");
            callback.setAccessible(true);
            Object preview = callback.get(capture.getCameraManager());
            Field handler = preview.getClass().getDeclaredField("previewHandler");
            handler.setAccessible(true);
            return handler.get(preview) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The desktop's login code, a new one each time it is shown; uuid[0] holds the last. */
    private Supplier<String> desktop(String[] uuid) {
        // The assignment inside the concatenation records each new uuid as it is put into the JSON
        // payload.
        return () -> "{\"type\":\"login\",\"uuid\":\"" + (uuid[0] = server.store().newScanLogin()) + "\"}";
    }

    @Test
    public void scanningADesktopCodeThenConfirmingLogsTheDesktopIn() throws Exception {
        String[] uuid = new String[1];
        Activity capture = scan(desktop(uuid));
        Activity confirm = AppDriver.next(capture, 10000);
        assertTrue(confirm instanceof SweepAuthActivity);
        // Once decoded, the store marks that login scanned before the user decides.
        assertEquals("scanned", server.store().scanLogin(uuid[0]).getString("state"));

        confirm.findViewById(R.id.ok).performClick();
        AppDriver.waitFor(() -> "扫码登录成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("confirmed", server.store().scanLogin(uuid[0]).getString("state"));
        // Confirmation stores a session for the desktop that the store recognises as a session.
        assertTrue(server.store().isSession(server.store().scanLogin(uuid[0]).getString("session")));
    }

    @Test
    public void anUnknownCodeShowsTheServersMessageWithoutButtons() throws Exception {
        // A fixed uuid the store never created; every frame carries the same payload.
        Activity capture = scan(() -> "{\"type\":\"login\",\"uuid\":\"no-such-desktop\"}");
        Activity refused = AppDriver.next(capture, 10000);
        assertTrue(AppDriver.texts(refused).contains("二维码已失效，请刷新后重新扫描"));
        // The confirm button is GONE, so the refusal screen offers no way to confirm.
        assertEquals(android.view.View.GONE, refused.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void refusingTheLoginCancelsIt() throws Exception {
        String[] uuid = new String[1];
        Activity confirm = AppDriver.next(scan(desktop(uuid)), 10000);
        confirm.findViewById(R.id.cancel).performClick();
        // Refusal is observed only on the server, so the test waits until the state turns
        // cancelled.
        AppDriver.waitFor(() -> "cancelled".equals(server.store().scanLogin(uuid[0]).getString("state")), 10000);
    }
}
