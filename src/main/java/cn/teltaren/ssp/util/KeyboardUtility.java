/*
 * Helpers that hide, show or toggle the soft keyboard through the system InputMethodManager.
 */
package cn.teltaren.ssp.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtility {
	/**
	 * 关闭软键盘方法
	 * **/
	@SuppressWarnings("unused")
	public static void closeKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager =
				(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when no view has focus; the resulting exception is caught
			// and only printed.
			if(inputManager.isActive()){					
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出软键盘方法
	 * **/
	public static void showkeyboard(final EditText messageEditText, final Activity activity) {	
		try{
			// The keyboard request runs on the Timer's own background thread 500 ms later, and
			// cancelling the timer in finally ends that thread whether or not the call succeeds.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						InputMethodManager inputManager = (InputMethodManager) messageEditText.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);	
						inputManager.showSoftInputFromInputMethod(activity.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// toggleSoftInput flips the current state, so if the keyboard is already
						// showing, this call hides it.
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						timer.cancel();
					}
				}
			}, 500);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 关闭输入法键盘---调用系统方法更改输入法状态
	 * @param context
	 */
	public static void toggleSoftInput(Context context){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles, so it shows a hidden keyboard and hides a visible one, and it does nothing
		// when isActive() is false.
		if(inputManager.isActive())
			inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_FORCED);		
	}

}
