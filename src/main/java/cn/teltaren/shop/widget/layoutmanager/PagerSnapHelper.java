/*
 * Snaps a PagerGridLayoutManager to whole pages by reading its offset and page size. findSnapView
 * picks a view on the page the offset rounds to, and findTargetSnapPosition picks the first
 * position of the page a fling lands on. calculateDistanceToFinalSnap gives the pixels from the
 * offset to that page's start. Other layout managers get no snapping.
 */
package cn.teltaren.shop.widget.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * PagerGridLayoutManager 的整页对齐：松手后停在离得最近的一页，快速滑动时翻到前一页或后一页。
 */
public class PagerSnapHelper extends SnapHelper {

	@Override
	public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		int[] out = new int[2];
		if (!(layoutManager instanceof PagerGridLayoutManager)) {
			return out;
		}
		PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
		// Signed distance: offset 1300 with 1000 px pages and a target on page 1 gives -300, which
		// scrolls back.
		int distance = pager.pageStartOf(pager.getPosition(targetView)) - pager.offset();
		if (pager.canScrollHorizontally()) {
			out[0] = distance;
		} else {
			out[1] = distance;
		}
		return out;
	}

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		if (!(layoutManager instanceof PagerGridLayoutManager)) {
			return null;
		}
		PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
		int pageSize = pager.pageSize();
		if (pageSize <= 0 || pager.getChildCount() == 0) {
			return null;
		}
		// Rounds to the nearest page: offset 1600 over 1000 px gives page 2, and offset 1400 gives
		// page 1.
		int page = Math.round(pager.offset() / (float) pageSize);
		int first = page * pager.itemsPerPage();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (pager.getPosition(child) / pager.itemsPerPage() == page) {
				return child;
			}
		}
		// Reached only when no attached child is on that page, and may return null.
		return pager.findViewByPosition(first);
	}

	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		if (!(layoutManager instanceof PagerGridLayoutManager)) {
			return RecyclerView.NO_POSITION;
		}
		PagerGridLayoutManager pager = (PagerGridLayoutManager) layoutManager;
		int pageSize = pager.pageSize();
		if (pageSize <= 0 || pager.getItemCount() == 0) {
			return RecyclerView.NO_POSITION;
		}
		int velocity = pager.canScrollHorizontally() ? velocityX : velocityY;
		// Starts from the page that contains the offset. A positive fling moves to the next page
		// and any other fling keeps that page, so offset 1300 gives page 2 on a forward fling and
		// page 1 otherwise.
		int page = pager.offset() / pageSize;
		if (velocity > 0) {
			page++;
		}
		// Clamped so that a forward fling on the last page stays there.
		page = Math.max(0, Math.min(page, pager.pageCount() - 1));
		return page * pager.itemsPerPage();
	}
}
