/*
 * A GridView that can be told to measure itself at the full height of all its rows instead of the
 * height it is given, so a scrolling parent does the scrolling.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 网格：setHaveScrollbar(false) 时按全部内容的高度测量，不再自己滚动（放在可滚动的页面里时用）。
 */
public class MyGridView extends GridView {

	/**
	 * Defaults to true, which keeps normal GridView measuring and scrolling.
	 */
	private boolean haveScrollbar = true;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (haveScrollbar) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// MeasureSpec keeps the size in 30 bits, so Integer.MAX_VALUE >> 2 is the largest size
			// that fits; with AT_MOST, GridView then sizes itself to all of its rows.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
