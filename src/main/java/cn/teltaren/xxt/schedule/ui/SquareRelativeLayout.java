/*
 * Measures a RelativeLayout with its width spec in both directions, so its height follows its
 * width.
 */
package cn.teltaren.xxt.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度等于宽度的 RelativeLayout（课程表格子）。
 */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, an exact width of 120px yields a 120x120 cell.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
