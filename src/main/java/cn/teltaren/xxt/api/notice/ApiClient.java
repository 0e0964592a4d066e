/*
 * Requests the home notices from HOME_URL with the common fields for its command. getInstance
 * keeps one shared instance and replaces its context on each call, so requests use the most recent
 * caller's context.
 */
package cn.teltaren.xxt.api.notice;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页通告（HOME_URL 10075）：文字或图片通告，与广告 10071 同样以 category、dt、type 请求。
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

	public void requestNotices(int category, long dt, int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		params.put("dt", dt);
		params.put("type", type);
		// Merged after category, dt and type, so getAppInfo's keys take precedence on a clash.
		params.putAll(ShareData.getInstance().getAppInfo("10075"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
