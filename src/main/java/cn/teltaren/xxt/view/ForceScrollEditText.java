/*
 * An EditText subclass that adds nothing of its own; it only declares the code and XML
 * constructors.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 通知内容输入框。
 */
public class ForceScrollEditText extends EditText {

	public ForceScrollEditText(Context context) {
		super(context);
	}

	public ForceScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
