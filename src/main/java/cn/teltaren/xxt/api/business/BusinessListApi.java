/*
 * Singleton that holds the application context and sends the business list (10093) and the
 * single-record query (10094) to FOUND_URL along with ShareData's common fields. Its two
 * class-list methods only forward to ClassListRequester and SettingApi with the same stored
 * context.
 */
package cn.teltaren.xxt.api.business;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务列表请求（10093）与单条业务查询（10094），发往 FOUND_URL。
 */
public class BusinessListApi extends BaseNetworkRequestApi {
	private static BusinessListApi api;
	private Context context;

	private BusinessListApi(Context context) {
		this.context = context;
	}

	public static BusinessListApi getInstance(Context context) {
		if (api == null) {
			// The application context is kept, so this long-lived singleton does not hold an
			// Activity; the argument of every later call is ignored.
			api = new BusinessListApi(context.getApplicationContext());
		}
		return api;
	}

	public void requestBusinessList(ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("10093"));
		httpRequest.request(context, URLHelper.FOUND_URL, params, callback);
	}

	/** 查询一条业务记录（10094）：记录 id，type */
	public void queryBusinessItem(int id, int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		// The common fields go in after id and type, so a common field with either key would
		// replace the caller's value.
		params.putAll(ShareData.getInstance().getAppInfo("10094"));
		httpRequest.request(context, URLHelper.FOUND_URL, params, callback);
	}

	/** 老师任教的班级列表（20005），同 {@link cn.teltaren.xxt.api.classes.ClassListRequester#requestTeacherClassList} */
	public void requestClassList(ResultCallback callback) {
		// Forwards with the stored application context rather than a caller's.
		cn.teltaren.xxt.api.classes.ClassListRequester.getInstance().requestTeacherClassList(context, callback);
	}

	/** 班级列表（50001），同 {@link cn.teltaren.xxt.http.setting.SettingApi#getClassList} */
	public void loadBusinessList(ResultCallback callback) {
		// Despite its name, this forwards to SettingApi's class list with the stored context.
		cn.teltaren.xxt.http.setting.SettingApi.getInstance().getClassList(context, callback);
	}
}
