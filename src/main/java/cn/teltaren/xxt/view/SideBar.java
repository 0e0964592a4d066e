/*
 * Vertical index bar that draws 27 labels (A to Z, then #) in equal bands of the view's height. A
 * touch position maps to a band. While the finger is down, the band's letter shows in the optional
 * textDialog and the optional ListView jumps to that section's first row; releasing hides the
 * dialog.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的 A-Z 字母条：按下或滑到某个字母时在 textDialog 上显示它，并把列表滚到该字母的
 * 第一项（列表的适配器实现 SectionIndexer 时）。
 */
public class SideBar extends View {

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextDialog(TextView textDialog) {
		this.textDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = (float) getHeight() / LETTERS.length;
		// Text size is 70% of a band so the letters do not touch. For example, a 540px height
		// gives 20px bands and 14px text.
		paint.setTextSize(height * 0.7f);
		paint.setColor(0xFF666666);
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The text baseline sits at the bottom edge of band i.
			canvas.drawText(LETTERS[i], x, height * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a band index: with a 540px height, y = 105 gives 105/540*27 = 5.25, so index 5
		// ("F"). A touch below the view gives 27 or more and is ignored further down.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (index >= 0 && index < LETTERS.length) {
			if (textDialog != null) {
				textDialog.setText(LETTERS[index]);
				textDialog.setVisibility(View.VISIBLE);
			}
			ListAdapter adapter = listView == null ? null : listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				// The section argument is the letter's char value ('A' is 65), so the adapter's
				// getPositionForSection must key its sections by character, not by ordinal.
				int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index].charAt(0));
				// A negative result means no row exists for that letter, and the list stays where
				// it is.
				if (position >= 0) {
					listView.setSelection(position);
				}
			}
		}
		// Returning true for every action keeps the whole gesture, moves included, coming to this
		// view.
		return true;
	}
}
