/*
 * A View that draws one dot per screen of an XxtScrollLayout and highlights the current screen.
 * bindScrollViewGroup reads the screen count and current screen once, then follows later screen
 * changes through a listener. onMeasure gives a height of one dot plus the gap, and onDraw centres
 * the row of dots horizontally.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 分屏页码指示器：每屏一个圆点，当前屏的圆点高亮；用 bindScrollViewGroup 绑定到 XxtScrollLayout。
 */
public class PageControlView extends View {

	private static final int COLOR_CURRENT = Color.parseColor("#FF888888");
	private static final int COLOR_OTHER = Color.parseColor("#FFDDDDDD");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private int mCount;
	private int mCurrent;

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A 3dp radius and an 8dp gap: at density 2, that is 6px and 16px.
		mRadius = 3 * density;
		mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	/** 按滚动容器的屏数画圆点，并跟随它的翻屏。 */
	public void bindScrollViewGroup(XxtScrollLayout scrollLayout) {
		// The count is read only here, so screens added or removed later are not drawn until it is
		// bound again.
		mCount = scrollLayout.getChildCount();
		mCurrent = scrollLayout.getCurScreen();
		scrollLayout.setPageIndicatorListener(new XxtScrollLayout.OnScreenChangeListenerDataLoad() {
			@Override
			public void onScreenChange(int currentIndex) {
				mCurrent = currentIndex;
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height wanted is one dot diameter plus one gap plus vertical padding; the width is
		// whatever the parent offers.
		int wanted = (int) (mRadius * 2 + mGap) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		float step = mRadius * 2 + mGap;
		// With 3 dots at density 2: 3*12 + 2*16 = 68px. In a 200px view the first centre is (200 -
		// 68) / 2 + 6 = 72, then 100 and 128.
		float total = mCount * mRadius * 2 + (mCount - 1) * mGap;
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// An index outside 0..mCount-1 highlights no dot.
			mPaint.setColor(i == mCurrent ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
	}
}
