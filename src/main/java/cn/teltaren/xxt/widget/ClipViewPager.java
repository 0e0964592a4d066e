/*
 * Subclass of ViewPager that, when inflated from XML, stops clipping its children so neighbouring
 * pages stay visible beside the current one.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 特权页的 ViewPager：页面比容器窄，左右相邻页露在外面（不裁剪子视图）。
 */
public class ClipViewPager extends ViewPager {

	public ClipViewPager(Context context) {
		super(context);
	}

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}
}
