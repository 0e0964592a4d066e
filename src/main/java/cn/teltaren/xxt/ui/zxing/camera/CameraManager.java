/*
 * Owns one Camera for barcode scanning. Calls must run in order: openDriver opens and configures
 * the camera and picks a preview size, then startPreview. Each decode cycle calls
 * requestPreviewFrame, whose one-shot callback posts a single frame, and buildLuminanceSource
 * crops that frame to the viewfinder. closeDriver stops the preview, releases the camera and
 * clears the cached rectangles. State changes, including the delayed auto-focus loop, are
 * synchronized on this object.
 */
package cn.teltaren.xxt.ui.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头：打开/关闭、预览、自动对焦，按需取一帧预览数据交给解码线程，
 * 并给出屏幕上的取景框（getFramingRect）和它在预览帧里对应的区域。
 * 竖屏时预览旋转 90 度显示，解码前预览帧也按 90 度旋转（见 isPortrait）。
 */
public final class CameraManager {

	/**
	 * The frame side is clamped to the range 240..900 px.
	 */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 900;
	/** 预览尺寸的上限（按横屏的宽、高）。 */
	private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
	/**
	 * Used only when FOCUS_MODE_AUTO is the sole option: focus is requested again 2 s after each
	 * attempt completes.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Context context;
	private final Point screenResolution;
	/**
	 * Main-looper handler for the delayed focus retries; stopPreview cancels anything pending on
	 * it.
	 */
	private final Handler focusHandler = new Handler(Looper.getMainLooper());
	private final PreviewCallback previewCallback = new PreviewCallback();

	private Camera camera;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;
	private boolean autoFocusLoop;

	public CameraManager(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen size is captured once here; a later rotation does not update it or the frame
		// derived from it.
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** 竖屏：预览帧（横向）要转 90 度才与屏幕方向一致。 */
	public boolean isPortrait() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 打开摄像头，把预览画到 holder 上。 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// A repeated openDriver call reuses the open camera and only reconfigures it.
		Camera theCamera = camera;
		if (theCamera == null) {
			// Camera.open() returns null when the device has no back-facing camera.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		Camera.Parameters parameters = theCamera.getParameters();
		// Set only here; until then getFramingRectInPreview returns null and frames are dropped.
		cameraResolution = findPreviewSize(parameters);
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous picture focus needs no calls from this class. Plain auto mode needs explicit
		// autoFocus calls, hence the loop flag. With neither mode, no focus mode is set and there
		// is no loop.
		autoFocusLoop = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			autoFocusLoop = true;
		}
		theCamera.setParameters(parameters);
		// Sensor frames are landscape, so portrait display is rotated 90 degrees.
		theCamera.setDisplayOrientation(isPortrait() ? 90 : 0);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			// Preview stops before release, and the cached rectangles are cleared so the next open
			// recomputes them against the new preview size.
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		// The previewing flag makes repeated calls do nothing.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (autoFocusLoop) {
				requestAutoFocus();
			}
		}
	}

	public synchronized void stopPreview() {
		focusHandler.removeCallbacksAndMessages(null);
		if (camera != null && previewing) {
			camera.stopPreview();
			// Clearing the handler stops a late frame from reaching the decoder after preview
			// stops.
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	private void requestAutoFocus() {
		try {
			// autoFocus can throw RuntimeException on a camera in a bad state; when caught, the
			// loop simply ends.
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera theCamera) {
					// The retry is posted whether or not focus succeeded. The runnable rechecks
					// camera and previewing under the lock, because closeDriver or stopPreview may
					// have run during the delay.
					focusHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							synchronized (CameraManager.this) {
								if (camera != null && previewing) {
									requestAutoFocus();
								}
							}
						}
					}, AUTO_FOCUS_INTERVAL_MS);
				}
			});
		} catch (RuntimeException e) {
			// 对焦失败时不再重试，预览照常
		}
	}

	/**
	 * 取下一帧预览：数据以 handler 的 message 消息送出，arg1、arg2 为帧的宽、高，obj 为 YUV 数据。
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			// One-shot: each call yields exactly one frame, so the decoder must ask again for the
			// next.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** 屏幕上的取景框：居中的正方形，边长为屏幕短边的 5/8。 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			// For example, a 1080×1920 screen gives 1080 × 5 / 8 = 675, which is inside the clamp,
			// so left = 202, top = 622 and the rect is (202, 622, 877, 1297).
			int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			size = Math.max(MIN_FRAME_SIZE, Math.min(size, MAX_FRAME_SIZE));
			int left = (screenResolution.x - size) / 2;
			int top = (screenResolution.y - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/** 取景框在（按屏幕方向转过的）预览帧中的位置。 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || cameraResolution == null) {
				return null;
			}
			// In portrait the sensor's width and height swap, so a 1280×720 preview is treated as
			// 720×1280.
			int previewWidth = isPortrait() ? cameraResolution.y : cameraResolution.x;
			int previewHeight = isPortrait() ? cameraResolution.x : cameraResolution.y;
			Rect rect = new Rect(frame);
			// Scales screen coordinates to preview coordinates, with integer division truncating;
			// for example, left 202 on a 1080-wide screen with a 720-wide preview becomes 202 ×
			// 720 / 1080 = 134.
			rect.left = rect.left * previewWidth / screenResolution.x;
			rect.right = rect.right * previewWidth / screenResolution.x;
			rect.top = rect.top * previewHeight / screenResolution.y;
			rect.bottom = rect.bottom * previewHeight / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/** 从（已按屏幕方向转好的）预览帧中截出取景框部分，供 ZXing 解码。 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// width and height must describe the frame in the same orientation as the rect, so
		// portrait callers pass the rotated frame's size; false means no horizontal flip.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/** 选与屏幕宽高比最接近、像素不超过上限的最大预览尺寸（横屏的宽、高）。 */
	private Point findPreviewSize(Camera.Parameters parameters) {
		// Long side over short side, so a 1920×1080 screen gives about 1.778 in either
		// orientation.
		float screenRatio = Math.max(screenResolution.x, screenResolution.y)
				/ (float) Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				int pixels = size.width * size.height;
				// Sizes above 1920 × 1080 pixels are never chosen.
				if (pixels > MAX_PREVIEW_PIXELS) {
					continue;
				}
				float ratio = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
				float diff = Math.abs(ratio - screenRatio);
				// A size wins when its ratio is closer by more than 0.01, or when it ties within
				// 0.01 and has more pixels. For example, on a 16:9 screen 1920×1080 beats
				// 1280×720, and 1440×1080, with a diff near 0.44, loses to both.
				if (best == null || diff < bestDiff - 0.01f
						|| (Math.abs(diff - bestDiff) <= 0.01f && pixels > best.width * best.height)) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		if (best == null) {
			// If no supported size fits, the camera's current preview size is used.
			Camera.Size current = parameters.getPreviewSize();
			return new Point(current.width, current.height);
		}
		return new Point(best.width, best.height);
	}

	/** 把一帧预览转给等待的 Handler（只转一次）。 */
	private final class PreviewCallback implements Camera.PreviewCallback {

		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler handler, int message) {
			previewHandler = handler;
			previewMessage = message;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			Handler handler = previewHandler;
			// arg1 and arg2 carry the unrotated camera size. Clearing the handler after one send
			// keeps extra callbacks from delivering duplicate frames.
			if (handler != null && cameraResolution != null) {
				handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				previewHandler = null;
			}
		}
	}
}
