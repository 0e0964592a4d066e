/*
 * Draws a divider below every row except the last. getItemOffsets reserves dividerHeight pixels
 * under each qualifying row, and onDraw paints the drawable into that gap for each visible child.
 * Both use the same last-row test, so the reserved space and the drawing stay in step.
 */
package cn.teltaren.xxt.baseadapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分割线：在每一行下方画给定的 drawable（高度取它的固有高度，至少 1 像素），最后一行除外。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public DividerItemDecoration(Context context, int drawableRes) {
		mDivider = ContextCompat.getDrawable(context, drawableRes);
	}

	private int dividerHeight() {
		// A drawable without an intrinsic height returns a negative value, so this still yields a
		// 1-pixel line instead of nothing.
		return Math.max(1, mDivider.getIntrinsicHeight());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// With 5 items, positions 0 to 3 get the bottom offset and position 4 gets none. A view
		// with NO_POSITION, such as one being removed, also gets none.
		if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
			outRect.set(0, 0, 0, dividerHeight());
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		// The divider spans the list's width inside its left and right padding.
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding bottomMargin and translationY keeps the divider under the row while it is
			// moved by an item animation.
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			mDivider.setBounds(left, top, right, top + dividerHeight());
			mDivider.draw(c);
		}
	}
}
