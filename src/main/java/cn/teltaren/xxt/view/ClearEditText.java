/*
 * An EditText whose right compound drawable works as a clear button. The icon appears only while
 * the field has focus and holds text. The focus handler and a TextWatcher both call
 * setClearIconVisible. onTouchEvent clears the text when a finger lifts over the icon. An optional
 * listener is told about every focus change and every text change.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容；
 * 焦点变化、内容变化时回调 CallBackOnFocusChangeListener。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	public interface CallBackOnFocusChangeListener {
		void callBackOnFocusChangeListener(boolean hasFocus);

		void callBackOnTextChangeListener(String s);
	}

	/**
	 * Taken from the XML right drawable if there is one, otherwise the system clear icon. It is
	 * kept here because it is swapped out of the compound drawables whenever it is hidden.
	 */
	private Drawable mClearDrawable;
	/**
	 * Mirrors the latest focus state, so the text watcher knows whether to show the icon.
	 */
	private boolean mHasFocus;
	private CallBackOnFocusChangeListener mCallBackOnFocusChangeListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables does not size its drawables, so the icon gets a square bounds the
		// size of the text; without bounds it would not draw.
		int size = (int) getTextSize();
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		// This view acts as its own focus listener; any later setOnFocusChangeListener call
		// replaces it, and the icon then stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mHasFocus) {
					setClearIconVisible(s.length() > 0);
				}
				// The text callback fires even without focus, including when the clear button
				// calls setText("").
				if (mCallBackOnFocusChangeListener != null) {
					mCallBackOnFocusChangeListener.callBackOnTextChangeListener(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setCallBackOnFocusChangeListener(CallBackOnFocusChangeListener listener) {
		mCallBackOnFocusChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an ACTION_UP while the icon is shown counts; a hidden icon leaves position [2]
		// null.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// For a 300px-wide view with right padding 10 and a 40px icon, a lift with x between
			// 250 and 290 clears the text.
			boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
					&& event.getX() < right;
			if (touchable) {
				setText("");
			}
		}
		// Always passed on to super, so normal cursor placement and focus handling still happen.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mHasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (mCallBackOnFocusChangeListener != null) {
			mCallBackOnFocusChangeListener.callBackOnFocusChangeListener(hasFocus);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
