package app.jsbridge.callback;

import java.io.File;
import java.util.List;

/**
 * Sends a list of files to a URL, tagged with an integer type code.
 */
public interface FileUploadCallback {
	/**
	 * @param requestUrl
	 *            请求地址
	 * @param files
	 *            上传文件列表
	 * @param type
	 *            上传的文件类型
	 */
	void send(String requestUrl, List<File> files, int type);
}
