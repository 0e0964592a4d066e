package cn.teltaren.xxt.api.contacts;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用（CP）相关请求：安全守护的应用、孩子定位设备的绑定信息与绑定。
 */
public class ApiRequestManager extends BaseNetworkRequestApi {

	private static ApiRequestManager manager;

	private ApiRequestManager() {
	}

	public static ApiRequestManager getInstance() {
		if (manager == null) {
			manager = new ApiRequestManager();
		}
		return manager;
	}

	private void request(Context context, String cmd, Map<String, Object> fields, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		params.putAll(fields);
		httpRequest.request(context, URLHelper.FOUND_URL, params, callback);
	}

	/** 10099 安全守护分类下的应用 */
	public void requestSecurityGuardApps(Context context, int category, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("category", category);
		request(context, "10099", fields, callback);
	}

	/** 100913 孩子（-1 为当前孩子）定位设备的绑定信息：isBinding、deviceNumber、imei、serviceNumber */
	public void requestSecurityGuardBinding(Context context, int childId, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("childId", childId);
		request(context, "100913", fields, callback);
	}

	/** 100912 绑定定位设备：套餐卡号与 IMEI，type 1 首次绑定、2 修改 */
	public void setSecurityGuardBinding(Context context, int childId, String phone, String imei, int type,
			ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("childId", childId);
		fields.put("phone", phone);
		fields.put("imei", imei);
		fields.put("type", type);
		request(context, "100912", fields, callback);
	}
}
