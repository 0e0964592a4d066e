/*
 * An EditText with no behavior of its own; it declares only the XML and code constructors. Spacing
 * the digits and removing the spaces is left to the code that uses it.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 分组显示的号码输入框（如 IMEI；callers insert the spaces and read the text with them removed）
 */
public class NumberSpaceInsertEdittext extends EditText {

	public NumberSpaceInsertEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberSpaceInsertEdittext(Context context) {
		super(context);
	}
}
