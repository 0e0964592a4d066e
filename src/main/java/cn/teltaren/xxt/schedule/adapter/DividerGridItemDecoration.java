/*
 * Draws grid dividers. getItemOffsets reserves the divider's intrinsic width to the right of every
 * cell and its intrinsic height below it, and onDraw paints the theme's listDivider into those
 * gaps for each visible child. The drawable is read once from the theme when the decoration is
 * built.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格 RecyclerView 的分割线：每个格子的右边和下边各画一条主题的 listDivider。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private final Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Bottom line, reaching under the right line so the corners meet.
			int left = child.getLeft() - params.leftMargin;
			// With a 2px divider and a cell spanning x 0 to 100, the bottom line runs from 0 to
			// 102.
			int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
			int top = child.getBottom() + params.bottomMargin;
			mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
			mDivider.draw(c);
			// Right line.
			top = child.getTop() - params.topMargin;
			int bottom = child.getBottom() + params.bottomMargin;
			left = child.getRight() + params.rightMargin;
			mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every cell gets the gap, including the last column and the last row, so the grid also
		// has a line along its outer right and bottom edges.
		outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
	}
}
