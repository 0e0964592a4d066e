/*
 * Synchronized singleton that gets (100715) or sets (100718) the term start and end dates on
 * HOME_URL, using ShareData's common fields and a stored application context.
 */
package cn.teltaren.xxt.api.common;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共接口（主模块 HOME_URL）：学期起止日期的获取（100715）与设置（100718）
 */
public class ApiClient extends BaseNetworkRequestApi {

	private static ApiClient instance;

	private final Context context;

	private ApiClient(Context context) {
		// Only the application context is kept, even when an Activity is passed.
		this.context = context.getApplicationContext();
	}

	/**
	 * Being synchronized, two threads calling this for the first time still get the same instance.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	/** 获取学期起止日期，回复 start、end（毫秒） */
	public void getTermWeeks(ResultCallback callback, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100715"));
		// type is added after the common fields, so it replaces any common field with the same
		// key.
		params.put("type", type);
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}

	/** 提交学期起止日期（毫秒），回复 state */
	public void setTermDates(ResultCallback callback, long start, long end) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100718"));
		params.put("start", start);
		params.put("end", end);
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
