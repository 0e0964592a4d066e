/*
 * Holds one digit of a PIN-style input while showing only a mask glyph. setTextContent stores the
 * value, swaps the displayed text and notifies the single registered listener when a non-empty
 * value arrives.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 密码框中的一位：保存输入的数字，只显示圆点。填入内容时回调 OnTextChangedListener。
 */
public class PasswordTextView extends TextView {

	public interface OnTextChangedListener {
		void textChanged(String content);
	}

	private String mTextContent = "";
	private OnTextChangedListener mOnTextChangedListener;

	public PasswordTextView(Context context) {
		this(context, null);
	}

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public String getTextContent() {
		return mTextContent;
	}

	/** 设置这一位的内容；非空时显示圆点并回调监听器，空串表示清除。 */
	public void setTextContent(String content) {
		// Null is stored as the empty string, so getTextContent never returns null.
		mTextContent = content == null ? "" : content;
		setText(TextUtils.isEmpty(mTextContent) ? "" : "\u25CF");
		// Clearing with null or an empty string never fires the listener, so it hears only about
		// filled digits.
		if (!TextUtils.isEmpty(mTextContent) && mOnTextChangedListener != null) {
			mOnTextChangedListener.textChanged(mTextContent);
		}
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		mOnTextChangedListener = listener;
	}
}
