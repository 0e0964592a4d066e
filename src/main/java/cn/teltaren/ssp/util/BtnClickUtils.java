/*
 * Flags repeat clicks within 500 ms using one shared static timestamp.
 */
package cn.teltaren.ssp.util;

public class BtnClickUtils {
	private BtnClickUtils() {
	}

	private static long mLastClickTime = 0;

	/**
	 * @return true: 快速双击，最小判断间隔: 500ms
	 */

	public static boolean isFastDoubleClick() { // 思路：单击的时候无法判断是否以后会发生双击事件，只能够通过记录时间来判断（误差范围500ms）
		long currentTime = System.currentTimeMillis(); // 记录此次点击的时间
		long timeD = currentTime - mLastClickTime; // 判断本次点击和上次点击的时间间隔是否小于500ms， 如果小于，说明是快速双击，否则不是
		// Only accepted clicks move the timestamp, so clicks at 0, 300 and 600 ms give accepted,
		// rejected, then accepted.
		if (0 < timeD && timeD < 500) {
			return true;
		} else {
			mLastClickTime = currentTime;
			return false;
		}
	}

}
