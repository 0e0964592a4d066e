/*
 * Shows a full-screen, focusable popup whose grid is built by NoticeGridAdapter from the given
 * text, over a semi-transparent backdrop and with the AnimBottom animation. The textstr_btn button
 * and any touch that reaches the root view both dismiss it.
 */
package cn.teltaren.xxt.view;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.teltaren.xxt.notice.adapter.NoticeGridAdapter;

/**
 * 发布公告内容选择弹窗
 */
public class GridViewPopuWindow extends PopupWindow {

	private View mMenuView;
	private GridView gridView;

	@SuppressLint("InflateParams")
	public GridViewPopuWindow(Context mContext, String textstr) {
		super(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root layout params are not applied; setWidth
		// and setHeight size the popup instead.
		mMenuView = inflater.inflate(
				R.layout.girdview_popu_layout, null);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		gridView = (GridView) mMenuView
				.findViewById(R.id.gridview);

		// textstr goes to the adapter unchanged, and the adapter decides what the grid shows.
		gridView.setAdapter(new NoticeGridAdapter(textstr, mContext));

		mMenuView.findViewById(R.id.textstr_btn)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Touches the child views do not handle reach the root, which dismisses the window and
		// consumes the event by returning true.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

}
