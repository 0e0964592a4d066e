/*
 * Checks a URL against the refused prefixes. With the list empty, every URL, null included, gets
 * false.
 */
package cn.teltaren.ssp.xxtUitl.url;

/**
 * Addresses that the app's web views do not load (their requests get an empty response).
 */
public class UrlBlacklist {

	/** Address prefixes refused; none is listed. */
	private static final String[] BLACKLIST = {};

	public static boolean isInUrlBlacklist(String url) {
		for (String prefix : BLACKLIST) {
			if (url != null && url.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
