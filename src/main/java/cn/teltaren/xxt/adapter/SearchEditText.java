/*
 * A single-line text input whose soft keyboard action key shows as Search.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 单行搜索输入框，软键盘回车键显示为“搜索”。
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		// Delegates so the single-line and IME setup run for both code and XML creation.
		this(context, null);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}
}
