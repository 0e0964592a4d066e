/*
 * A small PopupWindow with one "copy" label that puts the given text on the system clipboard and
 * closes itself. The constructor inflates and styles the label and wires its click.
 * showPopupWindow measures the content and places it centred on an anchor view, either below or
 * above it.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/**
 * 长按文字后弹出的“复制”小窗：点“复制”把构造时给的文字放进剪贴板。
 */
public class CopyPopupWindow extends PopupWindow {

	/** showPopupWindow 的位置：1 显示在锚点下方，2 显示在锚点上方。 */
	private static final int SHOW_BELOW = 1;

	/**
	 * content is captured when the window is built; to copy a different text, build a new window.
	 */
	public CopyPopupWindow(final Activity activity, final String content) {
		super(LayoutInflater.from(activity).inflate(R.layout.copy_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView copy = (TextView) getContentView().findViewById(R.id.popup_copy);
		copy.setText("复制");
		copy.setTextColor(Color.WHITE);
		// A 10dp padding becomes 20px at density 2, so the label gets 40px left and right and 20px
		// top and bottom.
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		copy.setPadding(padding * 2, padding, padding * 2, padding);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
				dismiss();
			}
		});
		setAnimationStyle(R.style.PopupAnimStyle);
		setFocusable(true);
		setOutsideTouchable(true);
		// Focusable and outside-touchable together with a background drawable make a touch outside
		// the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
	}

	/**
	 * 在 anchor 处水平居中显示：type 1 在 anchor 下方，type 2 在 anchor 上方。
	 */
	public void showPopupWindow(View anchor, int type) {
		View content = getContentView();
		// The content has not been laid out yet, so it is measured here to get its size before the
		// offsets are worked out.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// For a 200px anchor and an 80px popup, x = 60, which puts the popup's centre over the
		// anchor's centre.
		int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		// Any type other than 1 shows the popup above. With an anchor 50px high and a popup 40px
		// high, y = -90, lifting the popup from under the anchor to sit on top of it.
		int y = type == SHOW_BELOW ? 0 : -anchor.getHeight() - content.getMeasuredHeight();
		showAsDropDown(anchor, x, y);
	}
}
