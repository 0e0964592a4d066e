/*
 * Passes Android's ScaleGestureDetector events to the OnGestureListener held by the given
 * CupcakeGestureDetector.
 */
package cn.teltaren.xxt.ui.noitce.photoview.gestures;

import android.view.ScaleGestureDetector;

/**
 * 系统缩放手势的监听，把缩放比例和中心交给识别器的 OnGestureListener
 */
public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	private final CupcakeGestureDetector detector;

	public ScaleListener(CupcakeGestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onScale(ScaleGestureDetector scaleDetector) {
		float scaleFactor = scaleDetector.getScaleFactor();
		// NaN or infinite factors are dropped, and returning false tells the platform detector the
		// step was not consumed, so it keeps accumulating the scale.
		if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
			return false;
		}
		detector.listener.onScale(scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
		// Returning true lets the scale gesture start, so onScale calls follow.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector scaleDetector) {
	}
}
