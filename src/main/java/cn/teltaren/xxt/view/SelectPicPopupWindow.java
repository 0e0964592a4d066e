/*
 * Popup version of the picture-source sheet, inflated from the select_pic_popup layout. The two
 * source buttons go to the caller's listener, and setUpBottomPopup adds the shared bottom-sheet
 * behaviour that SelectLkPopupWindow also reuses.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.teltaren.xxt.R;

/**
 * 选图方式窗（从底部弹出）：btn_take_photo 拍照，btn_pick_photo 从相册选择，交给调用方的
 * OnClickListener 处理；btn_cancel 关窗。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		setUpBottomPopup(this, view.findViewById(R.id.btn_cancel));
	}

	/** 从底部弹出、半透明背景、点窗外或 cancel 关窗（SelectLkPopupWindow 共用） */
	static void setUpBottomPopup(final PopupWindow window, View cancel) {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; it never reaches the caller's listener.
				window.dismiss();
			}
		});
		// Every window passed in gets the AnimBottom style, so both sheets animate the same way.
		window.setAnimationStyle(R.style.AnimBottom);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
