/*
 * Decides whether a web address should not be loaded: an empty or null address always is, and so
 * is any address containing a listed host.
 */
package app.common.base.util.web;

import android.text.TextUtils;

/**
 * 网页地址过滤：空地址，以及主机（"主机:端口"）在屏蔽表中的地址不加载，
 * 由网页拦截时返回空页面。
 */
public class UrlFilter {

	/**
	 * Hosts, as "host:port" or "host", whose pages are replaced by an empty page. No host is
	 * listed for this build.
	 */
	private static final String[] BLOCKED_HOSTS = {};

	public static boolean isBlocked(String url) {
		if (TextUtils.isEmpty(url)) {
			return true;
		}
		for (String host : BLOCKED_HOSTS) {
			// This is a substring match, so a listed host also matches inside a path or query.
			if (url.contains(host)) {
				return true;
			}
		}
		return false;
	}
}
