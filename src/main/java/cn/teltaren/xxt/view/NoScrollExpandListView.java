/*
 * An ExpandableListView that always measures to the full height of its visible groups and
 * children, so it never scrolls itself and can sit inside a ScrollView.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 高度按内容完全展开、自身不滚动的 ExpandableListView（可放进 ScrollView）。
 */
public class NoScrollExpandListView extends ExpandableListView {

	public NoScrollExpandListView(Context context) {
		super(context);
	}

	public NoScrollExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size MeasureSpec can hold, and AT_MOST lets the
		// list take the full height of its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
