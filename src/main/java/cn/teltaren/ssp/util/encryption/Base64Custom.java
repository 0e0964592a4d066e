/*
 * Decodes Base64 bytes with Android's DEFAULT flag, meaning the standard rather than the URL-safe
 * alphabet.
 */
package cn.teltaren.ssp.util.encryption;

import android.util.Base64;

/**
 * Base64 of the app-scheme links that web pages open (qtapp://api/openwebview/&lt;Base64 JSON&gt;).
 */
public class Base64Custom {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
