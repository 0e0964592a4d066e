/*
 * Splits a tool list into pages of four and hands each page's slice to the grid adapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 分页的小工具表格：第 page 页显示第 page*4 起的（至多）4 个工具。
 */
public class ToolPageAdapter extends ToolGridAdapter {

	public static final int PAGE_SIZE = 4;

	public ToolPageAdapter(Context context, int page, List<Map<String, String>> items) {
		// With 10 items, page 2 covers subList(8, 10) and page 3 gives subList(10, 10), which is
		// empty; the slice is a view backed by items.
		super(context, items.subList(Math.min(page * PAGE_SIZE, items.size()),
				Math.min((page + 1) * PAGE_SIZE, items.size())));
	}
}
