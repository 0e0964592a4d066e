/*
 * Requests the news gift list from HOME_URL with the common fields for its command; all paging
 * values are passed as strings. getInstance replaces the shared instance's context on each call,
 * and requests use the latest one.
 */
package cn.teltaren.xxt.api.zixun;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯礼品列表 100711（HOME_URL）：type 类别（"" 为全部），dt 为 "0" 取最新，否则取 dt 之前的，size 条。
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

	public void getZiXunList(ResultCallback callback, String type, String dt, String size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("dt", dt);
		params.put("size", size);
		// Added after type, dt and size, so getAppInfo's values win on a shared key.
		params.putAll(ShareData.getInstance().getAppInfo("100711"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
