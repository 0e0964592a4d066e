/*
 * Sends the three news requests through one private post helper, which adds the app info for the
 * given command to the params and posts them to HOME_URL. getInstance is synchronized and replaces
 * the stored context on every call, so each request uses the context of the latest caller.
 * postComment and sendComment send the same request.
 */
package cn.teltaren.xxt.request.news;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 校园新闻（HOME_URL）：新闻列表 10078、评论列表 100710、发表评论 10079。
 * dt 为 "0" 时取最新一页，否则取早于 dt 的一页；size 为每页条数。
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;
	private Context context;

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		// Overwritten on every call, not only on creation, so a request made later through an
		// older reference still uses this newest context.
		instance.context = context;
		return instance;
	}

	public void requestNews(ResultCallback callback, String dt, String size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dt", dt);
		params.put("size", size);
		post("10078", params, callback);
	}

	public void requestComments(ResultCallback callback, String newsId, String dt, String size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsId", newsId);
		params.put("dt", dt);
		params.put("size", size);
		post("100710", params, callback);
	}

	public void sendComment(ResultCallback callback, String newsId, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("newsId", newsId);
		params.put("content", content);
		post("10079", params, callback);
	}

	/** 同 {@link #sendComment} */
	public void postComment(ResultCallback callback, String newsId, String content) {
		sendComment(callback, newsId, content);
	}

	/**
	 * Writes into the map it is given; every caller here passes a fresh map, so nothing outside
	 * changes. The app info is added last and wins on a clashing key.
	 */
	private void post(String cmd, Map<String, Object> params, ResultCallback callback) {
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
