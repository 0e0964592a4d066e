/*
 * A vertical LinearLayout that builds a 4-row number pad in code. Each digit is a Button of equal
 * weight. Each button captures its own number and passes it to the OnNumberClick listener when
 * tapped.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 数字键盘：1-9 三行，末行中间是 0；点一个数字回调 OnNumberClick.onNumberReturn。
 */
public class NumericKeyboard extends LinearLayout {

	public interface OnNumberClick {
		void onNumberReturn(int number);
	}

	private OnNumberClick mOnNumberClick;

	public NumericKeyboard(Context context) {
		this(context, null);
	}

	public NumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// -1 marks an empty slot; the blanks either side of 0 keep it in the middle column.
		int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-1, 0, -1}};
		for (int[] row : rows) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (final int number : row) {
				View key;
				if (number < 0) {
					// A plain View takes up the same weighted width but shows nothing and has no
					// click listener.
					key = new View(context);
				} else {
					Button button = new Button(context);
					button.setText(String.valueOf(number));
					button.setGravity(Gravity.CENTER);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is read at click time, so it can be set or replaced
							// after the keyboard is built; with none set, taps do nothing.
							if (mOnNumberClick != null) {
								mOnNumberClick.onNumberReturn(number);
							}
						}
					});
					key = button;
				}
				// Width 0 with weight 1 shares each row equally among its three slots.
				line.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnNumberClick(OnNumberClick onNumberClick) {
		mOnNumberClick = onNumberClick;
	}
}
