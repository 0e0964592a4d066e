/*
 * Sends the message-list request. The caller's params are copied, the app info for command "10011"
 * is added, and the shared httpRequest posts the result to MSG_URL. The context given to
 * getInstance is not used; the one passed with each call goes to the request.
 */
package cn.teltaren.xxt.request.message;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息列表（10011）：params 带 dt（上次同步的时间），应答为 dt 与 items（ChatMessage），发往 MSG_URL。
 */
public class MessageRequestApi extends BaseNetworkRequestApi {
	private static MessageRequestApi api;

	private MessageRequestApi() {
	}

	public static MessageRequestApi getInstance(Context context) {
		if (api == null) {
			api = new MessageRequestApi();
		}
		return api;
	}

	public void requestMessageList(Context context, Map<String, Object> params, ResultCallback callback) {
		// Copying leaves the caller's map untouched, so the same map can be reused for the next
		// sync.
		HashMap<String, Object> maps = new HashMap<String, Object>(params);
		maps.putAll(ShareData.getInstance().getAppInfo("10011"));
		httpRequest.request(context, URLHelper.MSG_URL, maps, callback);
	}
}
