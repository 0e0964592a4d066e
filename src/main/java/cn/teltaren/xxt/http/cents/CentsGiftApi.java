/*
 * Builds the growth-value requests: sign-in actions, daily and one-time tasks, detail history,
 * gift lists, exchange records, rules and gift transfers. Each method fills a parameter map and
 * passes it to the private request, which merges in the app info for the command code and sends it
 * with the shared httpRequest. Most calls go to CENTS_GIFT_URL. Ad lists go to HOME_URL with
 * command 10071. The answer arrives in the caller's ResultCallback.
 */
package cn.teltaren.xxt.http.cents;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

/**
 * 成长值（广东、贵州版）的请求：签到、任务、明细、礼品兑换与转赠。回复里的 cmd 告诉页面是哪个请求，
 * 其编号与 {@link CentsRequestApi} 的不同义，所以发往单独的 CENTS_GIFT_URL；广告走首页的 10071。
 */
public class CentsGiftApi extends BaseNetworkRequestApi {

    /**
     * Built once from BASE_URL when the class loads. It is public and non-final, so it can be
     * reassigned at run time.
     */
    public static String CENTS_GIFT_URL = URLHelper.BASE_URL + "centsgift";

    private static CentsGiftApi api;

    private CentsGiftApi(){}

    /**
     * The instance is created on first use and then reused. It holds no per-request state.
     */
    public static CentsGiftApi getInstance(){
        if (api == null){
            api = new CentsGiftApi();
        }
        return api;
    }

    public void cancelRequests(Context context){
        // Cancels the pending requests that httpRequest tracks for this context.
        httpRequest.cancelRequests(context);
    }

    public void cancelRequest(Context context){
        // Does exactly what cancelRequests does.
        httpRequest.cancelRequests(context);
    }

    private void request(Context context, String url, String cmd, HashMap<String,Object> params, ResultCallback callback){
        // putAll runs after the caller's keys are set, so an app-info entry with the same name
        // replaces the caller's value.
        params.putAll(ShareData.getInstance().getAppInfo(cmd));
        httpRequest.request(context, url, params, callback);
    }

    /** 广告：type 3 成长值中心，4 赚成长值 */
    public void getAdList(Context context, int type, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // dt 0 is always sent for the ad list.
        params.put("dt", 0);
        params.put("type", type);
        // Ads use the home endpoint and its command, not CENTS_GIFT_URL.
        request(context, URLHelper.HOME_URL, "10071", params, callback);
    }

    /** 礼品兑换页的推荐（广告位） */
    public void requestRecommendGifts(Context context, int type, ResultCallback callback){
        // The recommendations are the same ad list, fetched with the caller's type.
        getAdList(context, type, callback);
    }

    public void getCentsInfo(Context context, ResultCallback callback){
        request(context, CENTS_GIFT_URL, "100114", new HashMap<String,Object>(), callback);
    }

    public void submitCentsAction(Context context, int classId, int actionCode, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // The class and the action code are sent as given.
        params.put("classId", classId);
        params.put("actionCode", actionCode);
        request(context, CENTS_GIFT_URL, "100115", params, callback);
    }

    public void requestDailyTasks(Context context, ResultCallback callback){
        request(context, CENTS_GIFT_URL, "100116", new HashMap<String,Object>(), callback);
    }

    public void requestOneTimeTasks(Context context, ResultCallback callback){
        request(context, CENTS_GIFT_URL, "100117", new HashMap<String,Object>(), callback);
    }

    public void getCentsDetails(Context context, long dt, int pullType, int size, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // Paging is keyed on the time dt, with pullType choosing the direction and size capping
        // the number of rows.
        params.put("dt", dt);
        params.put("pullType", pullType);
        params.put("size", size);
        request(context, CENTS_GIFT_URL, "100118", params, callback);
    }

    public void getTaskList(Context context, ResultCallback callback){
        request(context, CENTS_GIFT_URL, "100119", new HashMap<String,Object>(), callback);
    }

    public void requestGiftList(Context context, long offset, int giftType, long size, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // Paging is by numeric offset, filtered by gift type.
        params.put("offset", offset);
        params.put("giftType", giftType);
        params.put("size", size);
        request(context, CENTS_GIFT_URL, "1001110", params, callback);
    }

    public void exchangeGift(Context context, int giftId, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("giftId", giftId);
        request(context, CENTS_GIFT_URL, "1001111", params, callback);
    }

    /**
     * Paging is keyed on the last seen record id, with loadMode choosing the direction.
     */
    public void getExchangedGiftList(Context context, long lastRecordId, int loadMode, long size, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("lastRecordId", lastRecordId);
        params.put("loadMode", loadMode);
        params.put("size", size);
        request(context, CENTS_GIFT_URL, "1001113", params, callback);
    }

    public void requestCentsPrinciple(Context context, ResultCallback callback){
        request(context, CENTS_GIFT_URL, "1001114", new HashMap<String,Object>(), callback);
    }

    /** 转赠礼品给手机号 phone，code 为自己手机收到的验证码 */
    public void giveGift(Context context, int giftId, int giveType, long phone, String code, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("giftId", giftId);
        params.put("giveType", giveType);
        // The long phone number is sent as its decimal string, for example 1234 becomes "1234".
        params.put("friendPhone", String.valueOf(phone));
        params.put("verificationCode", code);
        // This command uses CENTS_GIFT_URL like the others here.
        request(context, CENTS_GIFT_URL, "10003", params, callback);
    }
}
