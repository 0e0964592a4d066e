/*
 * Sends the signature-list query and can cancel pending requests on the shared client for a given
 * context. The instance is created lazily and holds no context; callers pass one each time.
 */
package cn.teltaren.xxt.api.signature;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知签名列表（1001012），发往通知地址；应答 signs 为签名的 JSON 数组字符串。
 */
public class SignatureApi extends BaseNetworkRequestApi {
	private static SignatureApi api;

	private SignatureApi() {
	}

	public static SignatureApi getInstance() {
		if (api == null) {
			api = new SignatureApi();
		}
		return api;
	}

	/**
	 * Sends no parameters of its own; the whole request is the common field map for the command.
	 */
	public void querySignatures(Context context, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("1001012"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	public void cancelRequest(Context context) {
		httpRequest.cancelRequests(context);
	}
}
