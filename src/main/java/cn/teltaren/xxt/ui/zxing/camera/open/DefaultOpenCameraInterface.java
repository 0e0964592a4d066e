package cn.teltaren.xxt.ui.zxing.camera.open;

import android.hardware.Camera;

/**
 * This implementation opens the first back-facing camera.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    // Camera.open() with no argument gives the first back-facing camera, or null if there is none.
    return Camera.open();
  }

}
