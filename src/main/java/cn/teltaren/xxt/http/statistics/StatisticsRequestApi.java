/*
 * Sends statistics uploads and user-statistics queries as GET requests to URLHelper.BASEDATA_URL.
 * Each request is built from a fresh parameter map merged with the ShareData map for its own code
 * string. Callers share one lazily created instance, and CancelRequest passes the context to the
 * inherited httpRequest.
 */
package cn.teltaren.xxt.http.statistics;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;

/**
 * 统计
 */
public class StatisticsRequestApi extends BaseNetworkRequestApi {
    private static StatisticsRequestApi api;

    private StatisticsRequestApi() {
    }

    public static StatisticsRequestApi getInstance() {
        if (api == null) {
            api = new StatisticsRequestApi();
        }
        return api;
    }

    /**
     * 取消请求
     *
     * @param context 上下文
     */
    public void CancelRequest(Context context) {
        httpRequest.cancelRequests(context);
    }

    /**
     * 统计信息
     *
     * @param context   上下文
     * @param statistic 统计数据
     */
    public void getStatisticsApis(Context context, List statistic, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The list goes into the map unchanged under statisticalDatas; httpRequest decides how it
        // becomes a request value.
        params.put("statisticalDatas", statistic);
        params.putAll(ShareData.getInstance().getAppInfo("50010"));
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }

    /**
     * 用户统计信息
     */
    public void getEduUserInfo(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("50009"));
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }


}
