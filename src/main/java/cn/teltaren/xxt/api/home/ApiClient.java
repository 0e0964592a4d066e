/*
 * Builds the three home-page requests. Each request starts as a fresh parameter map, receives the
 * common fields for its command from ShareData.getAppInfo, and is sent to HOME_URL through the
 * shared httpRequest. getInstance must be called before any request because it stores the caller's
 * context on the one shared instance. Every later request uses whichever context was passed last.
 */
package cn.teltaren.xxt.api.home;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页资讯（HOME_URL）：教育资讯列表 10073，广告轮播 10071，学校简介 10074（学校名称 name、简介 content）。
 * 资讯按 id 分页：direction 2 取 id 之前较早的（id 为 0 时取最新），1 取 id 之后较新的。
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;
	private Context context;

	/**
	 * Creates the instance lazily but overwrites its context on every call. Code holding an older
	 * reference therefore sends with the newest caller's context.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		instance.context = context;
		return instance;
	}

	public void requestPage(int type, long id, int direction, int size, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("id", id);
		params.put("direction", direction);
		params.put("size", size);
		// putAll runs after the paging fields, so any key that getAppInfo also returns replaces
		// the value put above.
		params.putAll(ShareData.getInstance().getAppInfo("10073"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}

	public void requestSchoolIntro(ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("10074"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}

	/** 广告：与 HomeRequestApi.getFujianShouyeAds 同一接口（dt、type）。 */
	public void request(int category, long dt, int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		params.put("dt", dt);
		params.put("type", type);
		params.putAll(ShareData.getInstance().getAppInfo("10071"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
