/*
 * Builds a dialog whose only content is one white, clickable text row. The row is created lazily
 * the first time its text is set, and the dialog is sized to 80% of the screen width. The click
 * listener is held in a field, so it reaches the row whether it is set before or after the row
 * exists.
 */
package cn.teltaren.ssp.util;

import cn.teltaren.xxt.R;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.lib.common.screen.AppVersionUtil;

public class SingleButtonDialog extends Dialog {

	/** 内容View */
	private TextView contentView = null;

	/** 监听器 */
	private android.view.View.OnClickListener listener = null;

	public SingleButtonDialog(Context context) {
		super(context, R.style.AlertDialog);
	}

	/**
	 * The row is built on the first call, so this must run before the dialog is shown; later calls
	 * only change the text.
	 */
	public void setButtonText(String text) {
		if (null == contentView) {
			init();
		}
		contentView.setText(text);
	}

	/**
	 * Before the row exists the listener is only stored, and init applies it when the row is
	 * built.
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {

		this.listener = listener;

		if (null != contentView) {
			contentView.setOnClickListener(listener);
		}
	}

	/**
	 * The content view is set before the window attributes are changed, and init runs at most once
	 * because contentView is non-null afterwards.
	 */
	private void init() {
		contentView = new TextView(getContext());
		contentView.setTextColor(0xff222222);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		contentView.setBackgroundColor(android.graphics.Color.WHITE);
		contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		int padding = AppVersionUtil.dipToPx(getContext(), 10);
		contentView.setPadding(padding, padding, padding, padding);
		// 设置监听事件
		contentView.setOnClickListener(listener);
		setContentView(contentView);
		setCancelable(true);
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		long width = wm.getDefaultDisplay().getWidth();
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// With a display 1080 pixels wide this gives 864.
		lp.width = (int) (width * 0.8f); // 宽度为屏幕的80%
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

	}
}
