/*
 * Builds the add-favorite request and sends it. The caller's four values and the app info for
 * command "10072" go into one map, which the shared httpRequest posts to HOME_URL with the
 * caller's callback. One instance is kept, created on first use.
 */
package cn.teltaren.xxt.request.favorite;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏（10072），发往 HOME_URL。
 */
public class ApiClient extends BaseNetworkRequestApi {
	private static ApiClient api;
	private Context context;

	private ApiClient(Context context) {
		this.context = context;
	}

	public static ApiClient getInstance(Context context) {
		if (api == null) {
			// The application context is stored rather than the caller's, because the single
			// instance outlives any one screen.
			api = new ApiClient(context.getApplicationContext());
		}
		return api;
	}

	/** action 1 收藏；type 为收藏对象的种类（4 公众号消息） */
	public void addFavorite(int action, int id, int type, int source, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", action);
		params.put("id", id);
		params.put("type", type);
		params.put("source", source);
		// Added last, so on a clashing key the app info overwrites the caller's value.
		params.putAll(ShareData.getInstance().getAppInfo("10072"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
