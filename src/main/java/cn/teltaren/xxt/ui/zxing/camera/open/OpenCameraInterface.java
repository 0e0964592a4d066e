package cn.teltaren.xxt.ui.zxing.camera.open;

import android.hardware.Camera;

/**
 * Abstraction over the {@link Camera#open()}
 * method.
 */
public interface OpenCameraInterface {
	/**
	 * Opens a camera for scanning; the caller must release it.
	 */
	Camera open();
}
