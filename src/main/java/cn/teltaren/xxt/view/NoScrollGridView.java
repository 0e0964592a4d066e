/*
 * Adds only constructors; all measuring and scrolling comes from its superclass MultiGridView.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度按内容完全展开、自身不滚动的 GridView（可放进 ScrollView）；测量见 MultiGridView。
 */
public class NoScrollGridView extends MultiGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
