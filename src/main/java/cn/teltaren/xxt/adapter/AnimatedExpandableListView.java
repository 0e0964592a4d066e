/*
 * ExpandableListView paired with an adapter base that routes the framework's child callbacks to
 * getRealChildView and getRealChildrenCount. Subclass adapters implement only those two. Because
 * the overrides here are final, they can't bypass the routing. The list itself adds nothing beyond
 * the standard constructors.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 通讯录用的可展开列表。它的适配器继承 AnimatedExpandableListAdapter，
 * 子项通过 getRealChildView / getRealChildrenCount 提供。
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 子项由 getRealChildView / getRealChildrenCount 给出的可展开列表适配器。
	 */
	public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Forwards every argument unchanged; final, so children come only through the real
			// methods.
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
