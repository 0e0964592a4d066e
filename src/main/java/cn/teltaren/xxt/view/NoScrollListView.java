/*
 * Adds only constructors; all measuring and scrolling comes from its superclass MultiListView.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度按内容完全展开、自身不滚动的 ListView（可放进 ScrollView）；测量见 MultiListView。
 */
public class NoScrollListView extends MultiListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
