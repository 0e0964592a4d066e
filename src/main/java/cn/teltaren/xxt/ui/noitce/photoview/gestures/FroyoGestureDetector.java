/*
 * Adds pinch detection on top of the pointer-tracking detector. Every event goes first to the
 * platform ScaleGestureDetector and then to the drag and fling logic, and isScaling reports
 * whether a pinch is under way.
 */
package cn.teltaren.xxt.ui.noitce.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 触屏事件处理类(Android 2.2).使用Android系统自带的ScaleGestureDetector.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class FroyoGestureDetector extends EclairGestureDetector{

	protected final ScaleGestureDetector scaleDetector;
	
	public FroyoGestureDetector(Context context) {
		super(context);
		ScaleListener mScaleListener = new ScaleListener(this);
		scaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
