/*
 * Wrap-content popup whose content is a single padded TextView showing the given text. Because it
 * is focusable and outside-touchable, a touch outside closes it.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 显示一段提示文字的小浮窗（如输入内容含敏感词时），点窗外关闭。
 */
public class TextStrPopuWindow extends PopupWindow {

	public TextStrPopuWindow(Context context, String text) {
		super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = (TextView) getContentView();
		// The padding is 10dp converted to pixels, for example 30px on a screen with density 3.0.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextColor(Color.WHITE);
		textView.setText(text);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
	}
}
