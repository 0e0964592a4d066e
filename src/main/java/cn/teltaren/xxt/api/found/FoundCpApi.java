/*
 * Singleton on the application context that sends discovery and learning-app commands to
 * FOUND_URL. Every public method builds a fresh map, and request adds ShareData's common fields
 * for the command before sending. requestById and requestByIdAndAppId cover the commands keyed
 * only by id, or by id and appId. Many public names only forward to another method, so changing
 * that target changes every name that uses it.
 */
package cn.teltaren.xxt.api.found;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 发现/学习应用（CP）的请求，发往 FOUND_URL；同一命令的几个方法名做的是同一件事。
 */
public class FoundCpApi extends BaseNetworkRequestApi {
	private static FoundCpApi api;
	private Context context;

	private FoundCpApi(Context context) {
		this.context = context;
	}

	public static FoundCpApi getInstance(Context context) {
		if (api == null) {
			// Keeps the application context from the first call; the argument of every later call
			// is ignored.
			api = new FoundCpApi(context.getApplicationContext());
		}
		return api;
	}

	private void request(String cmd, Map<String, Object> params, ResultCallback callback) {
		// This writes into the passed map, which is safe only because every caller passes a fresh
		// one. The common fields go in last, so they replace any key the caller set, such as id or
		// type.
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		httpRequest.request(context, URLHelper.FOUND_URL, params, callback);
	}

	private void requestById(String cmd, String id, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is sent as a string exactly as given, even when it is empty.
		params.put("id", id);
		request(cmd, params, callback);
	}

	private void requestByIdAndAppId(String cmd, String id, String appId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("appId", appId);
		request(cmd, params, callback);
	}

	/** 10081 应用与广告列表：学段、学科、内容 */
	public void requestCpList(String desc, int grade, int campus, int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("desc", desc);
		params.put("grade", grade);
		params.put("campus", campus);
		params.put("type", type);
		request("10081", params, callback);
	}

	public void requestCpAndAdsList(String desc, int grade, int campus, int type, ResultCallback callback) {
		// Alias of requestCpList, sending the same 10081 request.
		requestCpList(desc, grade, campus, type, callback);
	}

	/** 10082 网页应用地址 */
	public void requestCpUrl(String id, String appId, ResultCallback callback) {
		requestByIdAndAppId("10082", id, appId, callback);
	}

	/** 10083 应用详情 */
	public void requestCpDetail(String id, ResultCallback callback) {
		requestById("10083", id, callback);
	}

	public void getCpDetails(String id, ResultCallback callback) {
		requestCpDetail(id, callback);
	}

	/** 10084 应用登录授权；id 为空：取用户自己的登录令牌（活动页用）。下面几个名字都是它 */
	public void requestAppLogin(String id, ResultCallback callback) {
		// Sends only the id; authorizeApp with an appId sends the same command with appId added.
		requestById("10084", id, callback);
	}

	public void authorizeApp(String id, String appId, ResultCallback callback) {
		// The only 10084 name that also sends appId.
		requestByIdAndAppId("10084", id, appId, callback);
	}

	public void authorizeApp(String id, ResultCallback callback) {
		requestAppLogin(id, callback);
	}

	public void authorizeCp(String id, ResultCallback callback) {
		requestAppLogin(id, callback);
	}

	public void loginCp(String id, ResultCallback callback) {
		requestAppLogin(id, callback);
	}

	public void requestCpAppLogin(String id, ResultCallback callback) {
		requestAppLogin(id, callback);
	}

	/** 10088 首页模板与横幅 */
	public void requestTemplate(ResultCallback callback) {
		// Sends only the common fields for 10088.
		request("10088", new HashMap<String, Object>(), callback);
	}

	/** 10089 学习轨迹，分页 */
	public void requestByPage(long dt, int page, int size, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dt", dt);
		params.put("page", page);
		params.put("size", size);
		request("10089", params, callback);
	}

	public void getScoreList(long dt, int page, int size, ResultCallback callback) {
		// Alias of requestByPage with the same dt, page and size.
		requestByPage(dt, page, size, callback);
	}

	/** 10090 应用可开通的业务 */
	public void requestBusinessCan(String id, ResultCallback callback) {
		requestById("10090", id, callback);
	}

	public void checkEndpointLock(String id, ResultCallback callback) {
		// Despite its name, this sends the same 10090 request as requestBusinessCan.
		requestBusinessCan(id, callback);
	}

	/** 10093 用户的业务列表（同 {@link cn.teltaren.xxt.api.business.BusinessListApi#requestBusinessList}） */
	public void queryBusinessList(String userId, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		// Same command as BusinessListApi.requestBusinessList, but it adds a userId field, and the
		// id is passed as a String.
		request("10093", params, callback);
	}

	/** 10095 应用分类 */
	public void requestCategories(int userType, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userType", userType);
		request("10095", params, callback);
	}

	/** 100910 推荐分类 */
	public void requestRecommendTypes(ResultCallback callback) {
		request("100910", new HashMap<String, Object>(), callback);
	}

	/** 10096 最近使用（1）或我的应用（2） */
	public void requestRecentCps(int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		request("10096", params, callback);
	}

	/**
	 * Alias of requestRecentCps: type 1 for recently used, 2 for my apps.
	 */
	public void getRecentOrMyCps(int type, ResultCallback callback) {
		requestRecentCps(type, callback);
	}

	/** 10097 按关键字搜索应用 */
	public void searchCps(String desc, int grade, int campus, int type, String keyword, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("desc", desc);
		params.put("grade", grade);
		params.put("campus", campus);
		params.put("type", type);
		params.put("keyword", keyword);
		// Sends the same filter fields as 10081, plus the keyword.
		request("10097", params, callback);
	}

	/** 10099 某一分类的应用 */
	public void getCpsByCategory(int category, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category", category);
		// Same command and field as ApiRequestManager.requestSecurityGuardApps, and both go to
		// FOUND_URL.
		request("10099", params, callback);
	}

	/** 100911 免费应用授权 */
	public void authorize(String id, ResultCallback callback) {
		requestById("100911", id, callback);
	}

	/** 10002 开通业务的短信验证码，发往本人手机 */
	public void requestVerifyCode(String businessCode, int type, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("businessCode", businessCode);
		params.put("type", type);
		// The code is requested per businessCode and type; openBusiness must then send the same
		// pair together with the code received.
		request("10002", params, callback);
	}

	/** 10092 凭验证码开通业务 */
	public void openBusiness(String businessCode, int type, String authCode, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("businessCode", businessCode);
		params.put("type", type);
		params.put("authCode", authCode);
		// authCode is the code the user received after requestVerifyCode; businessCode and type
		// must match that earlier request.
		request("10092", params, callback);
	}
}
