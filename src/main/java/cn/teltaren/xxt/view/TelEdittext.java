/*
 * Plain EditText subclass with the two usual constructors; it adds no behaviour of its own beyond
 * EditText.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框（callers read its text with the spaces removed）
 */
public class TelEdittext extends EditText {

	public TelEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TelEdittext(Context context) {
		super(context);
	}
}
