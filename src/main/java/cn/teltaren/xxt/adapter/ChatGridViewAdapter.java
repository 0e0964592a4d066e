/*
 * Backs one page of the emoji picker grid. Every page reports exactly 21 cells. getItem maps a
 * cell to a global emoji index from the page number, and getView draws that emoji, the delete icon
 * in the last cell, or nothing once the page runs past the end of the array.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.teltaren.xxt.view.emoji;

/**
 * 表情面板的一页：每页 21 格，前 20 格是第 page 页的表情，最后一格是删除键。
 */
public class ChatGridViewAdapter extends BaseAdapter {

	/** 每页的格数（含删除键）。 */
	private static final int PAGE_CELLS = 21;
	/**
	 * Twenty emojis per page, so page p starts at index 20 × p.
	 */
	private static final int PAGE_EMOJIS = PAGE_CELLS - 1;

	private final Context mContext;
	private final String[] mStrs;
	private final int mPage;
	private final int mSize;

	/**
	 * @param strs 全部表情的图片名（emoji.mStrs）
	 * @param page 第几页，从 0 起
	 */
	public ChatGridViewAdapter(Context context, String[] strs, int page) {
		mContext = context;
		mStrs = strs;
		mPage = page;
		// Cell side is 30 dp converted to pixels for this screen's density. It sets both the cell
		// layout and the emoji drawable size.
		mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return PAGE_CELLS;
	}

	/** 该格表情在 mStrs 中的序号；删除键或超出表情数时为 -1。 */
	@Override
	public Object getItem(int position) {
		int index = mPage * PAGE_EMOJIS + position;
		// Example: page 2, cell 5 gives index 45. Cell 20 is the delete key and returns -1, as
		// does any index at or past mStrs.length on the last page.
		return position < PAGE_EMOJIS && index < mStrs.length ? index : -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// getItem always returns an Integer, so this cast holds.
		int index = (Integer) getItem(position);
		if (position == PAGE_CELLS - 1) {
			imageView.setImageResource(android.R.drawable.ic_input_delete);
		} else if (index >= 0) {
			imageView.setImageDrawable(emoji.getDrawable(mContext, index, mSize));
		} else {
			// Clears a recycled cell's old image so blank trailing cells on the last page stay
			// empty.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
