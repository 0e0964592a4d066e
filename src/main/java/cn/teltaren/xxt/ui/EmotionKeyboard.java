/*
 * Coordinates an emoji panel with the soft keyboard for one activity. It is built fluently: with
 * creates it, and the bind and set methods attach the content view, the input field and the panel.
 * build then switches the window to resize mode and hides the keyboard; all three views must be
 * set before any touch arrives. Switching from panel to keyboard pins the content view at its
 * current pixel height and restores it later. Measured keyboard heights are stored in preferences,
 * so a panel can be sized before the keyboard has been seen.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板与软键盘的切换：面板高度取软键盘高度，切换时先锁定内容区高度，避免列表跳动。
 */
public class EmotionKeyboard {

	private static final String SHARE_PREFERENCE_NAME = "EmotionKeyboard";
	private static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";
	/** 未取得软键盘高度时使用的默认高度(dp) */
	private static final int DEFAULT_SOFT_INPUT_HEIGHT_DP = 250;

	private Activity mActivity;
	private InputMethodManager mInputManager;
	private SharedPreferences sp;
	private View mEmotionLayout;
	private EditText mEditText;
	private View mContentView;
	/** 锁定前内容区的高度和权重 */
	private boolean isContentLocked;
	private int savedHeight;
	private float savedWeight;

	private EmotionKeyboard() {
	}

	public static EmotionKeyboard with(Activity activity) {
		EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
		emotionKeyboard.mActivity = activity;
		emotionKeyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		emotionKeyboard.sp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return emotionKeyboard;
	}

	/** 绑定内容view，切换时锁定它的高度 */
	public EmotionKeyboard bindToContent(View contentView) {
		mContentView = contentView;
		return this;
	}

	/** 绑定输入框，点击时关闭表情面板并弹出软键盘 */
	public EmotionKeyboard bindToEditText(EditText editText) {
		mEditText = editText;
		mEditText.requestFocus();
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				// Because of the panel check, a tap while the keyboard is already up does nothing
				// here.
				if (event.getAction() == android.view.MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
					lockContentHeight();
					hideEmotionLayout(true);
					// This 200 ms delay plus the 200 ms inside unlockContentHeightDelayed keep the
					// height pinned for about 400 ms while the keyboard opens.
					mEditText.postDelayed(new Runnable() {
						@Override
						public void run() {
							unlockContentHeightDelayed();
						}
					}, 200L);
				}
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and taking focus.
				return false;
			}
		});
		return this;
	}

	/** 设置表情面板 */
	public EmotionKeyboard setEmotionView(View emotionView) {
		mEmotionLayout = emotionView;
		return this;
	}

	public EmotionKeyboard build() {
		// 由本类处理软键盘的显示和隐藏，不让窗口自动调整
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		hideSoftInput();
		return this;
	}

	/**
	 * 隐藏表情面板
	 *
	 * @param showSoftInput 是否随后弹出软键盘
	 */
	public void hideEmotionLayout(boolean showSoftInput) {
		if (mEmotionLayout.isShown()) {
			mEmotionLayout.setVisibility(View.GONE);
			if (showSoftInput) {
				showSoftInput();
			}
		}
	}

	/** 锁定内容区高度，防止跳闪 */
	public void lockContentHeight() {
		ViewGroup.LayoutParams params = mContentView.getLayoutParams();
		// Original values are saved only on the first lock; a second lock before unlock must not
		// overwrite them with the already pinned height.
		if (!isContentLocked) {
			isContentLocked = true;
			savedHeight = params.height;
			if (params instanceof LinearLayout.LayoutParams) {
				savedWeight = ((LinearLayout.LayoutParams) params).weight;
			}
		}
		// Pins the view to its current measured height; setting weight to 0 stops a LinearLayout
		// parent from stretching it while the keyboard opens or closes.
		params.height = mContentView.getHeight();
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).weight = 0.0F;
		}
	}

	/** 稍后恢复被锁定的内容区高度 */
	public void unlockContentHeightDelayed() {
		mEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A second queued unlock finds the flag already cleared and returns, so the saved
				// values are restored only once.
				if (!isContentLocked) {
					return;
				}
				isContentLocked = false;
				ViewGroup.LayoutParams params = mContentView.getLayoutParams();
				params.height = savedHeight;
				if (params instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) params).weight = savedWeight;
				}
				mContentView.requestLayout();
			}
		}, 200L);
	}

	/** 弹出软键盘 */
	public void showSoftInput() {
		mEditText.requestFocus();
		// Posted to the field's message queue, so the show request runs after the current event
		// and the focus change.
		mEditText.post(new Runnable() {
			@Override
			public void run() {
				mInputManager.showSoftInput(mEditText, 0);
			}
		});
	}

	/** 隐藏软键盘 */
	public void hideSoftInput() {
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/** 软键盘是否显示 */
	public boolean isSoftInputShown() {
		return getSupportSoftInputHeight() != 0;
	}

	/**
	 * 当前软键盘的高度：屏幕高度减去窗口可见区域的底部；取得后保存下来
	 */
	public int getSupportSoftInputHeight() {
		Rect r = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
		// Example: a root height of 2000 and a visible frame bottom of 1100, minus a 120
		// navigation bar, gives a keyboard height of 780.
		int softInputHeight = screenHeight - r.bottom;
		// 去掉底部虚拟按键栏的高度
		softInputHeight = softInputHeight - getNavigationBarHeight();
		// A negative result, such as a navigation bar taller than the hidden area, is clamped to
		// 0, which isSoftInputShown reads as hidden.
		if (softInputHeight < 0) {
			softInputHeight = 0;
		}
		// Only a positive height is stored, so the last open-keyboard height survives while the
		// keyboard is closed.
		if (softInputHeight > 0) {
			sp.edit().putInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, softInputHeight).apply();
		}
		return softInputHeight;
	}

	/** 保存过的软键盘高度，没有时为默认高度 */
	public int getKeyBoardHeight() {
		float density = mActivity.getResources().getDisplayMetrics().density;
		// The fallback is 250 dp converted to pixels, so at density 3 it is 750 px; stored values
		// are already in pixels.
		return sp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, (int) (DEFAULT_SOFT_INPUT_HEIGHT_DP * density));
	}

	private int getNavigationBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		// Real minus usable display height; 0 when the display reports no difference.
		return realHeight > usableHeight ? realHeight - usableHeight : 0;
	}
}
