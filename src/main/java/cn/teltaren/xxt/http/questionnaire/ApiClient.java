/*
 * Requests paged questionnaire lists and reward records from HOME_URL. Both share one request
 * builder that differs only in command code.
 */
package cn.teltaren.xxt.http.questionnaire;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 问卷接口（HOME_URL）：问卷列表 100712、奖励记录 100713。
 * loadMode 1 取 lastId 之后较新的，2 取 lastId 之前较早的；lastId 为 0 时从最新取起。
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;
	private Context context;

	/**
	 * One shared client. Each call stores the given context, and later requests use it.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		// This is the caller's context as passed, not the application context. It replaces the
		// previous one every time.
		instance.context = context;
		return instance;
	}

	public void requestQuestionnaireList(ResultCallback callback, long lastId, int loadMode, int pageSize) {
		request("100712", callback, lastId, loadMode, pageSize);
	}

	public void requestRewardRecordList(ResultCallback callback, long lastId, int loadMode, int pageSize) {
		request("100713", callback, lastId, loadMode, pageSize);
	}

	private void request(String cmd, ResultCallback callback, long lastId, int loadMode, int pageSize) {
		Map<String, Object> params = new HashMap<String, Object>();
		// These paging values are sent exactly as the caller gives them.
		params.put("lastId", lastId);
		params.put("loadMode", loadMode);
		params.put("pageSize", pageSize);
		// App info is merged last, so any same-named key it carries replaces a paging value.
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
