/*
 * Sends the 80004 request for recommended circles, built from the given city, user, role, type and
 * grade values. It posts through HomeAdApi to the circle server address stored in preferences, or
 * to a fixed default when none is stored. Unlike the other APIs it adds no ShareData common fields
 * and puts cmd in the parameters itself.
 */
package cn.teltaren.xxt.api.circle;

import android.content.Context;

import app.http.ResultCallback;
import cn.teltaren.xxt.api.home.HomeAdApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐的引导入学圈（80004），发往圈子服务器：与“我的圈子”（80001）同一地址（quanzirul.xml 的 url），
 * 字段与 80001 同名；typeCode 为推荐的类别（如 "gd"）。
 */
public class GrowthHelperApi {

	private static GrowthHelperApi api;
	private final Context context;

	private GrowthHelperApi(Context context) {
		this.context = context;
	}

	public static GrowthHelperApi getInstance(Context context) {
		if (api == null) {
			// The application context is kept for the preferences read; later getInstance calls
			// ignore their argument.
			api = new GrowthHelperApi(context.getApplicationContext());
		}
		return api;
	}

	public void requestGrowthHelpers(Context context, String cityCode, int userId, int userType, String typeCode,
			String grades, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "80004");
		params.put("cityCode", cityCode);
		// userId goes out as xxtId and userType as roleScope.
		params.put("xxtId", userId);
		params.put("roleScope", userType);
		params.put("typeCode", typeCode);
		params.put("grades", grades);
		// The address is read again on every call, so a newly saved URL is used by the next
		// request. The preferences come from the stored application context, while the post uses
		// the caller's context.
		String url = this.context.getSharedPreferences("quanzirul.xml", Context.MODE_PRIVATE).getString("url",
				"http://circles.example/circle/myCircleList.do");
		HomeAdApi.getInstance(context).postRequest(url, params, callback);
	}
}
