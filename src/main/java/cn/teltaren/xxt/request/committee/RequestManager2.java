/*
 * Sends committee-group requests to CLASSMANAGER_URL. Each public method fills a small field map
 * and passes it with its cmd to request, which merges the shared app-info fields first and the
 * request fields second. The singleton keeps the context from the most recent getInstance call.
 */
package cn.teltaren.xxt.request.committee;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

/**
 * 家委群的请求（班级管理地址）：建群 100154、群成员 100151、班级家长 100153、设置家委 100152，
 * 都以班级 id 指明是哪个班的家委群。
 */
public class RequestManager2 extends BaseNetworkRequestApi {

	private static RequestManager2 manager;
	private Context context;

	private RequestManager2() {
	}

	public static RequestManager2 getInstance(Context context) {
		if (manager == null) {
			manager = new RequestManager2();
		}
		// Replaced on every call, so every later request uses whichever context was passed last.
		manager.context = context;
		return manager;
	}

	private void request(String cmd, HashMap<String, Object> fields, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		// Fields go in after the shared ones, so a same-named key from getAppInfo is overwritten.
		params.putAll(fields);
		httpRequest.request(context, URLHelper.CLASSMANAGER_URL, params, callback);
	}

	/** 100154 建班级的家委群：回复 id、jid */
	public void createCommitteeGroup(long classId, ResultCallback callback) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("classId", classId);
		request("100154", fields, callback);
	}

	/** 100151 家委群成员：items */
	public void getCommitteeGroupUsers(long classId, ResultCallback callback) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		// The two read requests send the class id under "id", while create and set send it under
		// "classId".
		fields.put("id", classId);
		request("100151", fields, callback);
	}

	/** 100153 班级的家长：items（isCommitteeman 1 为家委） */
	public void getClassParents(long classId, ResultCallback callback) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("id", classId);
		request("100153", fields, callback);
	}

	/** 100152 设置家委：type 1 添加、2 删除，ids 为 "id1,id2," */
	public void setCommitteeUsers(long classId, int type, String ids, ResultCallback callback) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("classId", classId);
		// type and ids are passed through unchecked, so the caller must keep to the 1/2 values and
		// the comma-terminated form.
		fields.put("type", type);
		fields.put("ids", ids);
		request("100152", fields, callback);
	}
}
