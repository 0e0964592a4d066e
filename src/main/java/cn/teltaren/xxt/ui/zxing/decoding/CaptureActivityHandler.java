/*
 * Runs the scan loop for the capture screen: the constructor starts a decode thread and the camera
 * preview, then asks for one preview frame, which CameraManager delivers to the decode thread's
 * handler as MSG_DECODE. The decode thread rotates the frame when the screen is portrait, tries to
 * read a code, and reports MSG_DECODE_SUCCEEDED or MSG_DECODE_FAILED back to this handler. A
 * failure requests the next frame, so only one frame is being decoded at a time. A success hands
 * the result to CaptureActivity and requests nothing more. quitSynchronously stops the preview,
 * ends the decode thread's looper and drops results still queued.
 */
package cn.teltaren.xxt.ui.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import cn.teltaren.xxt.ui.zxing.CaptureActivity;
import cn.teltaren.xxt.ui.zxing.camera.CameraManager;

/**
 * 扫码页的消息循环：开预览后不断取一帧交给解码线程，解出来后停止并回调
 * CaptureActivity.handleDecode(结果, 码的截图, 截图缩放比例)；没解出来就再取一帧。
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * MSG_DECODE and MSG_QUIT are handled on the decode thread. MSG_DECODE_SUCCEEDED and
	 * MSG_DECODE_FAILED come back to this handler.
	 */
	private static final int MSG_DECODE = 1;
	private static final int MSG_QUIT = 2;
	private static final int MSG_DECODE_SUCCEEDED = 3;
	private static final int MSG_DECODE_FAILED = 4;

	/**
	 * PREVIEW means a frame has been requested and is being decoded. SUCCESS means no request is
	 * outstanding, and restartPreviewAndDecode only sends one in this state. DONE is set while
	 * quitting.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * @param decodeFormats 要识别的码制，null 时识别二维码和常见条码
	 * @param baseHints 额外的解码参数，可为 null
	 * @param characterSet 码内文字的编码，可为 null
	 */
	public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;

		// The hints go into a new EnumMap, so the caller's baseHints map is never written to.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// An empty collection is treated like null, so the reader is never limited to no formats
		// at all.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.CODE_128, BarcodeFormat.CODE_39);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// ZXing calls this on the decode thread. post() moves the view update onto this handler's
		// thread, the thread that built the handler, so the ViewfinderView is only touched there.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(final ResultPoint point) {
				post(new Runnable() {
					@Override
					public void run() {
						CaptureActivityHandler.this.activity.getViewfinderView().addPossibleResultPoint(point);
					}
				});
			}
		});

		// The thread has to be running before any frame request, because getHandler blocks until
		// the thread's own handler exists.
		decodeThread = new DecodeThread(hints);
		decodeThread.start();
		// The state starts as SUCCESS only so that the check in restartPreviewAndDecode passes and
		// the first frame is requested.
		state = State.SUCCESS;

		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			// After a success no frame is requested here, so decoding stays stopped while the
			// activity handles the result.
			case MSG_DECODE_SUCCEEDED:
				state = State.SUCCESS;
				DecodeResult decoded = (DecodeResult) message.obj;
				activity.handleDecode(decoded.result, decoded.barcode, decoded.scaleFactor);
				break;
			// A frame with no code goes straight back into a request for the next frame, which
			// keeps the one-frame-at-a-time loop going.
			case MSG_DECODE_FAILED:
				state = State.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
				break;
			default:
				break;
		}
	}

	/** 停止解码线程和预览（在 onPause 中调用）。 */
	public void quitSynchronously() {
		// The preview is stopped before MSG_QUIT is sent, so no new frames are handed to the
		// decode thread while it shuts down.
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), MSG_QUIT).sendToTarget();
		try {
			// This waits at most 500 ms. If the thread has not ended by then, or the wait is
			// interrupted, quitting carries on anyway.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Results the decode thread posted before it ended are removed, so handleMessage does not
		// call the activity or request frames after quitting.
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}

	/**
	 * This only does anything in the SUCCESS state, so calling it again while a frame is still out
	 * does not add a second request.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
			activity.drawViewfinder();
		}
	}

	/** 解码结果：识别到的内容、码的截图及其相对取景区的缩放比例。 */
	private static final class DecodeResult {
		final Result result;
		final Bitmap barcode;
		final float scaleFactor;

		DecodeResult(Result result, Bitmap barcode, float scaleFactor) {
			this.result = result;
			this.barcode = barcode;
			this.scaleFactor = scaleFactor;
		}
	}

	/** 在自己的线程里解码预览帧。 */
	private final class DecodeThread extends Thread {

		private final Map<DecodeHintType, Object> hints;
		/**
		 * The latch is released once, right after handler is assigned in run(). getHandler waits
		 * on it, so callers on other threads never see a null handler before the looper is ready.
		 */
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Map<DecodeHintType, Object> hints) {
			this.hints = hints;
		}

		Handler getHandler() {
			try {
				// If the wait is interrupted, the method returns whatever handler holds at that
				// point.
				handlerInitLatch.await();
			} catch (InterruptedException e) {
				// 继续返回
			}
			return handler;
		}

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is built. Without it, the Handler
			// constructor has no looper to attach to on this thread.
			Looper.prepare();
			final MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			// The handler is created inside run(), so it is bound to this thread's looper and
			// every MSG_DECODE is decoded off the caller's thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == MSG_DECODE) {
						decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == MSG_QUIT) {
						// Quitting the looper makes Looper.loop() return, which ends run() and
						// lets join() finish.
						Looper.myLooper().quit();
					}
				}
			};
			handlerInitLatch.countDown();
			Looper.loop();
		}

		/**
		 * width and height are the frame's size as the camera delivered it (arg1 and arg2). When
		 * the frame is rotated they are swapped before the luminance source is built.
		 */
		private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
			if (cameraManager.isPortrait()) {
				// 预览帧是横向的，竖屏时先转 90 度
				byte[] rotated = new byte[data.length];
				// Only the first width×height bytes are moved. Pixel (x, y) goes to row x, column
				// height-1-y. For example, with width 4 and height 2, pixel (0,0) lands at index
				// 0*2+2-0-1 = 1 in a frame 2 wide and 4 tall.
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotated[x * height + height - y - 1] = data[x + y * width];
					}
				}
				int tmp = width;
				width = height;
				height = tmp;
				data = rotated;
			}
			Result rawResult = null;
			// A null source is treated the same as a frame with no code, and a failure message is
			// sent.
			PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = reader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// 这一帧没有码
				} finally {
					// reset() runs whether or not decoding threw, so nothing from this frame is
					// carried into the next decodeWithState call.
					reader.reset();
				}
			}
			if (rawResult != null) {
				int[] pixels = source.renderThumbnail();
				int thumbWidth = source.getThumbnailWidth();
				int thumbHeight = source.getThumbnailHeight();
				Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight,
						Bitmap.Config.ARGB_8888);
				// The thumbnail's width is compared with the source's width. For example, a
				// 200-pixel thumbnail of a 400-pixel source gives 0.5.
				float scaleFactor = (float) thumbWidth / source.getWidth();
				// Both outcomes are sent to the outer handler, so state changes and activity
				// callbacks happen only on its thread.
				Message.obtain(CaptureActivityHandler.this, MSG_DECODE_SUCCEEDED,
						new DecodeResult(rawResult, barcode, scaleFactor)).sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, MSG_DECODE_FAILED).sendToTarget();
			}
		}
	}
}
