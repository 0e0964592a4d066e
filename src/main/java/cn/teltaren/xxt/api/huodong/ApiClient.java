/*
 * Sends the activity-list request to ACTIVITY_URL with the common fields for its command added.
 * getInstance stores the caller's context on the shared instance, and that context is used by
 * every following request.
 */
package cn.teltaren.xxt.api.huodong;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动列表 10076（ACTIVITY_URL）：dt 为 "0" 取最新，否则取更新时间早于 dt 的，size 条。
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;
	private Context context;

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		instance.context = context;
		return instance;
	}

	public void requestHuoDongList(ResultCallback callback, String dt, int size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dt", dt);
		params.put("size", size);
		// Added after dt and size, so a same-named key from getAppInfo wins.
		params.putAll(ShareData.getInstance().getAppInfo("10076"));
		httpRequest.request(context, URLHelper.ACTIVITY_URL, params, callback);
	}
}
