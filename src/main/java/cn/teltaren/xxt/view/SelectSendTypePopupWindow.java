/*
 * Bottom sheet offering two send modes. The caller's listener handles both option buttons, and
 * cancel only dismisses. One check-mark drawable is loaded in the constructor and moved between
 * the buttons each time showPopupWindows is called with the current mode.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.teltaren.xxt.R;

/**
 * 发送方式选择窗（从底部弹出）：btn_name1 同时发送 APP 消息和短信（0），btn_name2 仅发送 APP 消息（1）。
 * 点选项交给调用方的 OnClickListener 处理。
 */
public class SelectSendTypePopupWindow extends PopupWindow {

	private final Button mBothButton;
	private final Button mAppOnlyButton;
	private final Drawable mChecked;

	public SelectSendTypePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.select_send_type_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		mBothButton = (Button) view.findViewById(R.id.btn_name1);
		mAppOnlyButton = (Button) view.findViewById(R.id.btn_name2);
		mBothButton.setOnClickListener(itemsOnClick);
		mAppOnlyButton.setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mChecked = context.getResources().getDrawable(R.drawable.icon_duihao);
		// Bounds are set once, because setCompoundDrawables draws with the bounds the drawable
		// already has.
		mChecked.setBounds(0, 0, mChecked.getMinimumWidth(), mChecked.getMinimumHeight());

		setAnimationStyle(R.style.AnimBottom);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	/**
	 * 在 parent 所在窗口底部弹出，并给当前的发送方式（0 或 1）打勾。
	 */
	public void showPopupWindows(View parent, int sendType) {
		// Both buttons are reset on every show, so a mark from an earlier show never stays behind.
		// A sendType other than 0 or 1 shows no mark at all.
		mBothButton.setCompoundDrawables(null, null, sendType == 0 ? mChecked : null, null);
		mAppOnlyButton.setCompoundDrawables(null, null, sendType == 1 ? mChecked : null, null);
		// The gravity is relative to the window that holds parent, not to parent itself.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
