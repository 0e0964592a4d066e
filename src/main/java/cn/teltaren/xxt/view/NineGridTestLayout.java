/*
 * A ViewGroup that lays out square images three per row. setUrlList rebuilds one ImageView child
 * per URL and starts loading each image. onMeasure and onLayout both derive the same cell size
 * from the width and the 4dp spacing, so the two stay in step. Set setIsShowAll before setUrlList,
 * since the count is read only while the children are built.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import app.image.ImageLoader2;

/**
 * 九宫格图片：每行 3 张的方形网格。默认最多显示 9 张，setIsShowAll(true) 时全部显示。
 */
public class NineGridTestLayout extends ViewGroup {

	private static final int COLUMNS = 3;
	private static final int MAX_COUNT = 9;

	private final int mSpacing;
	private boolean mIsShowAll;

	public NineGridTestLayout(Context context) {
		this(context, null);
	}

	public NineGridTestLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
	}

	public void setIsShowAll(boolean isShowAll) {
		mIsShowAll = isShowAll;
	}

	/** 按 URL 列表重建图片格子。 */
	public void setUrlList(List<String> urlList) {
		// Every call throws away the old image views, so repeat calls do not pile up children; a
		// null list leaves the grid empty.
		removeAllViews();
		if (urlList == null) {
			return;
		}
		int count = mIsShowAll ? urlList.size() : Math.min(urlList.size(), MAX_COUNT);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(imageView);
			ImageLoader2.loadAlbumImage(getContext(), urlList.get(i), imageView);
		}
	}

	private int cellSize(int width) {
		int content = width - getPaddingLeft() - getPaddingRight();
		// At density 2 the spacing is 8px. For a 300px width with no padding, (300 - 16) / 3 =
		// 94px per cell. Too narrow a width gives 0, not a negative size.
		return Math.max(0, (content - mSpacing * (COLUMNS - 1)) / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int count = getChildCount();
		// Rounds up: 7 images need (7 + 2) / 3 = 3 rows.
		int rows = (count + COLUMNS - 1) / COLUMNS;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Three rows of 94px with 8px spacing give 3*94 + 2*8 = 298px plus padding.
		// heightMeasureSpec is ignored, so the grid always takes the height of its rows.
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mSpacing;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child 4 sits in column 1, row 1: left = top = 94 + 8 = 102 with no padding.
			int left = getPaddingLeft() + (i % COLUMNS) * (cell + mSpacing);
			int top = getPaddingTop() + (i / COLUMNS) * (cell + mSpacing);
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
