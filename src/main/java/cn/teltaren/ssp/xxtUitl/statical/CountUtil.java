/*
 * Offers a static event hook that ignores every call it receives.
 */
package cn.teltaren.ssp.xxtUitl.statical;

import android.content.Context;

public class CountUtil {

	// 事件统计不做上报
	public static void onEvent(Context context,String event){
	}
}
