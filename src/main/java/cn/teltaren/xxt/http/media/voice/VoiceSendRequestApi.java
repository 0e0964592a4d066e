/*
 * Uploads one audio file to a URL the caller supplies, using the inherited httpRequest's
 * multi-file upload. A null file skips the request entirely, so no callback fires.
 */
package cn.teltaren.xxt.http.media.voice;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceSendRequestApi extends BaseNetworkRequestApi {

	private static VoiceSendRequestApi api;

	private VoiceSendRequestApi() {

	}

	public static VoiceSendRequestApi getInstance() {
		if (api == null) {
			api = new VoiceSendRequestApi();
		}
		return api;
	}

	public void CancelRequest(Context mContext) {
		httpRequest.cancelRequests(mContext);
	}

	public void audioSendMobile(Context mContext, String url, File file, ResultCallback callback) {
		if (file == null) {
			return;
		}
		// uploadFiles takes a map from names to files, so a one-entry map is built with the file
		// under the key "file".
		Map<String, File> params = new HashMap<String, File>();
		params.put("file", file);
		httpRequest.uploadFiles(mContext, url, params, callback);
	}

}
