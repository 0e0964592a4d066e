/*
 * Logs, through AppLogger with the PullToRefresh tag, a warning naming a deprecated attribute and
 * its replacement.
 */
package cn.teltaren.widget.pulltorefresh.internal;

import common.app.base.util.log.AppLogger;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
		AppLogger.log(new Object[]{LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement});
	}

}
