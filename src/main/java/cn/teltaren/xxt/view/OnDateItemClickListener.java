/*
 * A callback that passes the index of the item that was clicked.
 */
package cn.teltaren.xxt.view;

/**
 * 选择窗里点了第 index 项。
 */
public interface OnDateItemClickListener {
	void onClick(int index);
}
