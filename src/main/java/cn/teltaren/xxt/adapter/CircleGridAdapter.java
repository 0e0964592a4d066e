/*
 * Inherits CircleListAdapter's binding unchanged; the caller supplies the cell layout.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.bean.SquareBean;

import java.util.List;

/**
 * 推荐圈子的格子，与 {@link CircleListAdapter} 相同。
 */
public class CircleGridAdapter extends CircleListAdapter {

	public CircleGridAdapter(Context context, int layout, List<SquareBean> circles) {
		super(context, layout, circles);
	}
}
