/*
 * Gallery subclass that a caller can scroll by code: slide simulates a fling with a fixed speed.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class MyGallery extends Gallery {
	
	public static final int LEFT = 0;// 左边滑动
	public static final int RIGHT = 1;// 右边滑动
		
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private List<ImageView> views;

	public void setViews(List<ImageView> views) {
		this.views = views;
	}

	/**
	 * 以固定速率模拟向左或向右滑动
	 */
	public void slide(int direction) {
		// RIGHT passes a negative x velocity of -1200, and any other direction passes +1200; both
		// motion events are null.
		if (direction == RIGHT) {
			onFling(null, null, -1200, 0);
		} else {
			onFling(null, null, 1200, 0);
		}
	}
}
