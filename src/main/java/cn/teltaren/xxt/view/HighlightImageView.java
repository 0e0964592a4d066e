/*
 * An ImageView that darkens its picture with a translucent black filter while it is pressed.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片按钮。
 */
public class HighlightImageView extends ImageView {

	/** 按下时叠加的半透明黑色。 */
	private static final int PRESSED_COLOR = 0x55000000;

	public HighlightImageView(Context context) {
		super(context);
	}

	public HighlightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// drawableStateChanged runs whenever the pressed state changes, so the tint follows the
		// finger. SRC_ATOP only darkens the image's own pixels. Any color filter set by other code
		// is replaced while pressed and removed on release.
		if (isPressed()) {
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
