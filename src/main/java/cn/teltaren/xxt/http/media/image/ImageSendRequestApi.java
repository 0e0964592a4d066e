/*
 * Uploads an image file through the inherited httpRequest, either to a path built from
 * SENDIMAGE_URL and four segments or to a URL the caller supplies. A null file makes either method
 * return without sending, so the callback never fires.
 */
package cn.teltaren.xxt.http.media.image;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.io.File;

public class ImageSendRequestApi extends BaseNetworkRequestApi {

	private static ImageSendRequestApi api;

	private ImageSendRequestApi() {

	}

	public static ImageSendRequestApi getInstance() {
		if (api == null) {
			api = new ImageSendRequestApi();
		}
		return api;
	}

	public void CancelRequest(Context mContext) {
		httpRequest.cancelRequests(mContext);
	}

	public void imageSendMobile(Context mContext, String juserid, String juid, String num, String dates, File file, ResultCallback callback) {
		if (file == null) {
			return;
		}
		// The segments are joined as they are with "/". For example, juserid "7", juid "3", num
		// "1" and dates "x" give SENDIMAGE_URL + "/7/3/1/x".
		httpRequest.uploadFile(mContext, URLHelper.SENDIMAGE_URL + "/" + juserid + "/" + juid + "/" + num + "/" + dates, file, callback);
	}
	public void imageSendMobileForGd(Context mContext, String url, File file, ResultCallback callback) {
		if (file == null) {
			return;
		}
		httpRequest.uploadFile(mContext, url, file, callback);
	}

}
