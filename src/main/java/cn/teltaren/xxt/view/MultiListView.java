/*
 * ListView that takes the full height of all its rows, so that an outer scroll container, not the
 * list itself, does the scrolling.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 测量时高度按内容完全展开的ListView
 */
public class MultiListView extends ListView{

	public MultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiListView(Context context) {
		super(context);
	}

	public MultiListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with 536870911, which is Integer.MAX_VALUE >> 2 and fits beside the two mode
		// bits, lets ListView measure every row; widthMeasureSpec passes through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	
	

}
