/*
 * A SeekBar that draws its current progress number above the thumb position. Text color, size and
 * offsets are set through the setters. setMyPadding adds room above the bar for the text. onDraw
 * draws the bar first and then places the number by the progress fraction.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 学期进度条：在滑块上方写出当前进度（第几周）。
 */
public class NumberSeekBar extends SeekBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textPaddingLeft;
	private int textPaddingTop;

	public NumberSeekBar(Context context) {
		super(context);
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	public void setTextSize(float size) {
		// The size is taken in sp and turned into pixels with scaledDensity, so 14 at a scale of 2
		// gives 28px.
		textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextPadding(int left, int top) {
		textPaddingLeft = left;
		textPaddingTop = top;
	}

	/** 为上方的文字留出位置 */
	public void setMyPadding(int left, int top, int right, int bottom) {
		// Reads the current text size, so call it after setTextSize; otherwise the extra top
		// padding matches the old size.
		setPadding(left, top + (int) textPaint.getTextSize(), right, bottom);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = String.valueOf(getProgress());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// With left padding 20, a 200px track, max 20 and progress 5, the text centre lands at 20
		// + 50 = 70 before textPaddingLeft. A max of 0 pins the text to the left edge and avoids
		// dividing by zero.
		float x = getPaddingLeft() + (getMax() > 0 ? width * getProgress() / (float) getMax() : 0)
				- textPaint.measureText(text) / 2 + textPaddingLeft;
		// The y value is the text baseline, so a baseline at the text size keeps the digits inside
		// the top padding.
		canvas.drawText(text, x, textPaint.getTextSize() + textPaddingTop, textPaint);
	}
}
