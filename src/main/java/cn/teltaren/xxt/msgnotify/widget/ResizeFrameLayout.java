/*
 * A FrameLayout subclass that only forwards the two standard view constructors and adds no layout
 * or measuring behavior of its own.
 */
package cn.teltaren.xxt.msgnotify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 发通知页的根布局。
 */
public class ResizeFrameLayout extends FrameLayout {

	public ResizeFrameLayout(Context context) {
		super(context);
	}

	public ResizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
