/*
 * Opens an HttpURLConnection with 30-second connect and read timeouts, hands its input stream to
 * FileCopyUtil.copyToFile, and disconnects in finally whether the copy succeeds or throws.
 */
package core.app.lib.text.download;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.base.common.file.FileCopyUtil;

/**
 * 文件下载：把 url 的内容写到 filePath（缺失的上级目录会被创建）。在调用线程上阻塞执行，
 * 服务器返回错误时由 getInputStream 抛出 IOException。
 */
public class FileTransfer {

	private static final int TIMEOUT_MILLIS = 30 * 1000;

	public static void download(String url, String filePath) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A timeout surfaces as SocketTimeoutException, a subclass of IOException, so callers
		// receive it through the declared throws clause.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			FileCopyUtil.copyToFile(connection.getInputStream(), new File(filePath));
		} finally {
			connection.disconnect();
		}
	}
}
