/*
 * Receives raw response bytes, as postEncryptedZip delivers them, with status 0 or 1.
 */
package app.http;

public interface ResultZipCallback {
	void onGetResultZip(String requestUrl, String interfaceName,
			byte[] inputStream, int status);
}
