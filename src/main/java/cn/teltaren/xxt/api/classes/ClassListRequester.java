/*
 * Singleton that sends two class-list requests to BASEDATA_URL, differing only in the command
 * code: 50001 for the current role and 20005 for the classes a teacher teaches. Each sends only
 * ShareData's common fields, and the caller passes the context on every call.
 */
package cn.teltaren.xxt.api.classes;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

/**
 * 班级列表请求：回复的 items 为班级（id、name）。
 */
public class ClassListRequester extends BaseNetworkRequestApi {

	private static ClassListRequester requester;

	private ClassListRequester() {
	}

	/**
	 * Created on first use; it holds no context, so one instance serves every caller.
	 */
	public static ClassListRequester getInstance() {
		if (requester == null) {
			requester = new ClassListRequester();
		}
		return requester;
	}

	/** 当前角色的班级（50001） */
	public void requestClassList(Context context, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("50001"));
		httpRequest.request(context, URLHelper.BASEDATA_URL, params, callback);
	}

	/** 老师任教的班级（20005） */
	public void requestTeacherClassList(Context context, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("20005"));
		httpRequest.request(context, URLHelper.BASEDATA_URL, params, callback);
	}
}
