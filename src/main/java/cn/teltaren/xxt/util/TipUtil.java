/*
 * One static method; nothing is kept between calls.
 */
package cn.teltaren.xxt.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 操作结果的提示：在页面顶栏（topBar）下方短暂显示一行文字；success 为 false 时是失败或取消的提示。
 */
public class TipUtil {

	public static void showTip(Activity activity, View topBar, String tip, boolean success) {
		Toast toast = Toast.makeText(activity, tip, Toast.LENGTH_SHORT);
		// The y offset is the bar's measured height, so the bar must already be laid out; before
		// layout, or with a null bar, the offset is 0 and the Toast sits over the bar.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topBar == null ? 0 : topBar.getHeight());
		toast.show();
	}
}
