/*
 * Static helper for decoding multi-touch action codes.
 */
package cn.teltaren.xxt.ui.notice.photoview;

import android.view.MotionEvent;

/**
 * 多点触控事件的辅助方法
 */
public class PointerUtils {

	/** 从 ACTION_POINTER_DOWN/UP 的 action 中取出触点序号 */
	public static int getPointerIndex(int action) {
		// Masks out the pointer bits and shifts them down; for example, the second finger's
		// ACTION_POINTER_DOWN yields 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
