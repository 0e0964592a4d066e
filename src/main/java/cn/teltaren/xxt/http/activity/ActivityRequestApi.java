/*
 * Sends the reward-activity requests. Each method builds a parameter map, merges in the app info
 * ShareData gives for a fixed request code, and sends it to ACTIVITY_URL through the shared
 * requester, which reports to the callback. The single instance is created on the first
 * getInstance call.
 */
package cn.teltaren.xxt.http.activity;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

public class ActivityRequestApi extends BaseNetworkRequestApi {

    private static ActivityRequestApi api;

    private ActivityRequestApi() {
    }

    public static ActivityRequestApi getInstance() {
        // The class lock keeps concurrent first calls from creating two instances.
        synchronized (ActivityRequestApi.class) {
            if (api == null) {
                api = new ActivityRequestApi();
            }
        }
        return api;
    }

    /**
     * 兑换奖励
     * @param context
     * @param phone
     * @param exchangeType
     * @param friendPhone
     * @param rewardId
     * @param userRewardId
     * @param callback
     */
    public void exchangeReword(Context context, String phone, int exchangeType, String friendPhone,
                               int rewardId, int userRewardId, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // The phone argument goes to the server under the key authCode.
        params.put("authCode",phone);
        params.put("exchangeType",exchangeType);
        params.put("friendPhone",friendPhone);
        params.put("rewardId",rewardId);
        params.put("userRewardId",userRewardId);
        // App info is merged last, so any key it shares with the fields above replaces the
        // caller's value.
        params.putAll(ShareData.getInstance().getAppInfo("100903"));
        httpRequest.request(context, URLHelper.ACTIVITY_URL,params, callback);
    }

    /**
     * 获取奖励列表
     * @param context
     * @param callback
     */
    public void getRewardList(Context context, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.putAll(ShareData.getInstance().getAppInfo("100902"));
        httpRequest.request(context,URLHelper.ACTIVITY_URL,params,callback);
    }

}
