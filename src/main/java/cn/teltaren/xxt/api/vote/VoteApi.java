/*
 * Requests one page of votes from HOME_URL, combining the paging and filter values with the common
 * fields for its command. getInstance sets the shared instance's context on every call, and
 * requests use the latest one.
 */
package cn.teltaren.xxt.api.vote;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 投票列表 100141（HOME_URL）。pageNum 1 取 lastId 之前的下一页，2 取 lastId 之后较新的；
 * requestType 1 班级的全部投票，2 自己发起的。发布与投票在网页中进行。
 */
public class VoteApi extends BaseNetworkRequestApi {

	private static VoteApi instance;
	private Context context;

	public static synchronized VoteApi getInstance(Context context) {
		if (instance == null) {
			instance = new VoteApi();
		}
		instance.context = context;
		return instance;
	}

	public void requestVoteList(long lastId, int pageNum, int pageSize, int requestType, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lastId", lastId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("requestType", requestType);
		// Merged last, so a getAppInfo key with the same name as a paging field overrides it.
		params.putAll(ShareData.getInstance().getAppInfo("100141"));
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
