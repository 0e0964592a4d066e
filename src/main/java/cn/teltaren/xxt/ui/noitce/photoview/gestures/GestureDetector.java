/*
 * Every MotionEvent is fed to onTouchEvent, and results reach the listener set here.
 */
package cn.teltaren.xxt.ui.noitce.photoview.gestures;

import android.view.MotionEvent;

/**
 * 触屏手势识别：拖动、快速滑动、缩放，结果交给 OnGestureListener
 */
public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	/** 是否正在缩放 */
	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
