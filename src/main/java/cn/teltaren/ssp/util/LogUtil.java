/*
 * Logging entry points with empty bodies, so every call is discarded.
 */
package cn.teltaren.ssp.util;

public class LogUtil {
	public static void showLog(String tag, String message) {
	}

	public static void d(Object owner, String message) {
	}

	public static void i(Object owner, String message) {
	}
	
}
