/*
 * Requests the user's information from LOGIN_URL with only the common fields for its command. The
 * instance keeps the application context from the first getInstance call and ignores later
 * contexts.
 */
package cn.teltaren.xxt.api.userinfo;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息（100023）：权限等级、家委会身份与积分，发往 LOGIN_URL。
 */
public class UserInfoApi extends BaseNetworkRequestApi {
	private static UserInfoApi api;
	private Context context;

	private UserInfoApi(Context context) {
		this.context = context;
	}

	public static UserInfoApi getInstance(Context context) {
		if (api == null) {
			api = new UserInfoApi(context.getApplicationContext());
		}
		return api;
	}

	public void requestUserInfo(ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Adds no request-specific keys; the whole map is what getAppInfo returns.
		params.putAll(ShareData.getInstance().getAppInfo("100023"));
		httpRequest.request(context, URLHelper.LOGIN_URL, params, callback);
	}
}
