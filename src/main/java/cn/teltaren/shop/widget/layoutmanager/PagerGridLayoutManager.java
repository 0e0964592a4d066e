/*
 * Lays items out page by page in a fixed grid, and one scroll offset decides which pages are
 * visible. onMeasure picks the height when the parent does not fix it. onLayoutChildren clamps the
 * offset and calls fill, and scrolling moves the offset and calls fill again. fill lays out only
 * the pages that meet the visible area. pageStartOf, pageSize, offset and the count methods are
 * package-visible so that PagerSnapHelper computes snap targets from the same state.
 */
package cn.teltaren.shop.widget.layoutmanager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页网格布局：每页 rows 行 × columns 列，一页占满 RecyclerView 的内容区，页与页沿 orientation
 * 方向排列（0 竖向，1 横向）。高度不固定时（如放在 ScrollView 里），行高取第一项的高度。
 * 配合同包的 PagerSnapHelper 可按整页对齐。
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
		implements RecyclerView.SmoothScroller.ScrollVectorProvider {

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	/**
	 * Rows and columns must both be at least 1, because they are used as divisors.
	 */
	private final int mRows;
	private final int mColumns;
	private final int mOrientation;
	/** 沿翻页方向已滚动的距离（像素）。 */
	private int mOffset;

	public PagerGridLayoutManager(int rows, int columns, int orientation) {
		mRows = rows;
		mColumns = columns;
		mOrientation = orientation;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	int itemsPerPage() {
		return mRows * mColumns;
	}

	int pageCount() {
		// Ceiling division: 10 items at 2 rows × 4 columns (8 per page) give (10 + 7) / 8 = 2
		// pages, and 0 items give 0 pages.
		return (getItemCount() + itemsPerPage() - 1) / itemsPerPage();
	}

	/** 一页沿翻页方向的长度。 */
	int pageSize() {
		return mOrientation == HORIZONTAL ? pageWidth() : pageHeight();
	}

	int offset() {
		return mOffset;
	}

	private int pageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int pageHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int maxOffset() {
		// The start of the last page: 2 pages of 1000 px give 1000, and zero or one page gives 0.
		return Math.max(0, (pageCount() - 1) * pageSize());
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int width = View.MeasureSpec.getSize(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int height = View.MeasureSpec.getSize(heightSpec);
		// Only an exact height is taken as given; otherwise the height is the rows times the first
		// item's height, plus padding.
		if (heightMode != View.MeasureSpec.EXACTLY) {
			int wanted = getPaddingTop() + getPaddingBottom();
			if (state.getItemCount() > 0) {
				View child = recycler.getViewForPosition(0);
				// Item 0 is measured at its real cell width so that wrapping text gets the right
				// height. For example, 720 px with 4 columns gives 180 px cells, and an item 200
				// px tall with 2 rows wants 400 px plus padding.
				int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
				child.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				wanted += child.getMeasuredHeight() * mRows;
				// The view is recycled at once; fill gets views again during layout.
				recycler.recycleView(child);
			}
			// AT_MOST caps the wanted height at the parent's limit, and UNSPECIFIED takes it in
			// full.
			height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// With no items, every view is dropped and the offset is reset, so a later refill starts
		// on the first page.
		if (getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			mOffset = 0;
			return;
		}
		// Clamped because items or size may have shrunk since the last layout; an offset of 2000
		// with only 2 pages of 1000 px becomes 1000.
		mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
		fill(recycler);
	}

	/** 摆放与当前可见区相交的页里的各项，其余的回收。 */
	private void fill(RecyclerView.Recycler recycler) {
		// All views are scrapped first and the visible ones are taken back below, so views that
		// are no longer visible remain in scrap.
		detachAndScrapAttachedViews(recycler);
		int pageSize = pageSize();
		// The page size is 0 before the view has a size, and laying out then would divide by zero.
		if (pageSize <= 0) {
			return;
		}
		// Integer division drops leftover pixels: 1001 px over 4 columns gives 250 px cells and
		// leaves 1 px unused at the end.
		int cellWidth = pageWidth() / mColumns;
		int cellHeight = pageHeight() / mRows;
		int firstPage = mOffset / pageSize;
		// Offset 1500 with 1000 px pages shows pages 1 and 2. Offset 1000 shows only page 1,
		// because (1000 + 999) / 1000 is 1.
		int lastPage = Math.min(pageCount() - 1, (mOffset + pageSize - 1) / pageSize);
		Rect insets = new Rect();
		for (int page = firstPage; page <= lastPage; page++) {
			for (int index = 0; index < itemsPerPage(); index++) {
				int position = page * itemsPerPage() + index;
				// The last page may be only partly filled, so the loop stops at the end of the
				// data.
				if (position >= getItemCount()) {
					break;
				}
				View view = recycler.getViewForPosition(position);
				addView(view);
				// Decoration insets are taken out of the measured size, while layoutDecorated
				// below places the view, insets included, across the full cell.
				calculateItemDecorationsForChild(view, insets);
				view.measure(
						View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right),
								View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - insets.top - insets.bottom),
								View.MeasureSpec.EXACTLY));
				int row = index / mColumns;
				int column = index % mColumns;
				int left = getPaddingLeft() + column * cellWidth;
				int top = getPaddingTop() + row * cellHeight;
				if (mOrientation == HORIZONTAL) {
					// Shifts each page by its distance from the current offset: at offset 1500
					// with 1000 px pages, page 2 starts 500 px in.
					left += page * pageSize - mOffset;
				} else {
					top += page * pageSize - mOffset;
				}
				layoutDecorated(view, left, top, left + cellWidth, top + cellHeight);
			}
		}
		// The list is copied first because recycleView takes each view out of the scrap list,
		// which would break iteration over the live list. This step recycles the views that fell
		// out of view.
		List<RecyclerView.ViewHolder> scrap = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
		for (RecyclerView.ViewHolder holder : scrap) {
			recycler.recycleView(holder.itemView);
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		return mOrientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return mOrientation == VERTICAL;
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dx, recycler);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return scrollBy(dy, recycler);
	}

	private int scrollBy(int delta, RecyclerView.Recycler recycler) {
		// Clamping keeps the offset between 0 and maxOffset. Returning less than was asked tells
		// RecyclerView that the edge was reached; for example, a 300 px scroll at offset 900 with
		// a max of 1000 consumes only 100.
		int target = Math.max(0, Math.min(mOffset + delta, maxOffset()));
		int consumed = target - mOffset;
		if (consumed != 0) {
			mOffset = target;
			fill(recycler);
		}
		return consumed;
	}

	/** 第 position 项所在页的起点。 */
	int pageStartOf(int position) {
		// Position 9, with 8 items per page and 1000 px pages, starts at 1000.
		return position / itemsPerPage() * pageSize();
	}

	@Override
	public void scrollToPosition(int position) {
		// Out-of-range positions are ignored; the jump takes effect in the next layout pass, which
		// calls fill.
		if (position >= 0 && position < getItemCount()) {
			mOffset = Math.min(pageStartOf(position), maxOffset());
			requestLayout();
		}
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// The scroller asks computeScrollVectorForPosition which way to move until the target view
		// is attached, then lines that view up.
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	@Override
	public PointF computeScrollVectorForPosition(int targetPosition) {
		int delta = pageStartOf(targetPosition) - mOffset;
		// Only the sign matters: 1 toward later pages, -1 toward earlier ones, and 0 when already
		// at the target's page start.
		int direction = delta == 0 ? 0 : (delta > 0 ? 1 : -1);
		return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
	}
}
