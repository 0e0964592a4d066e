/*
 * Wraps the requests that post to URLHelper.HOME_URL. Each method builds a fresh map, puts in any
 * caller values, then merges ShareData app info for its own command code and sends the map through
 * the inherited httpRequest. The reply goes to resultCallback. Because app info is merged last in
 * every method, it overrides caller values on a clash of keys. A single instance is created on
 * first use.
 */
package cn.teltaren.xxt.http.home;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

public class HomeRequestApi extends BaseNetworkRequestApi{
    private static HomeRequestApi api;
    private HomeRequestApi(){}
    /**
     * The instance is created on the first call and reused on every later call.
     */
    public static HomeRequestApi getInstance() {
        if (api == null) {
            api = new HomeRequestApi();
        }
        return api;
    }

    /**
     * Cancels the requests that httpRequest holds for this context.
     */
    public void CancelRequest(Context context){
        httpRequest.cancelRequests(context);
    }

    public void getActivityItems(Context context,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        // This request has no caller fields, only the app info for command 100734.
        params.putAll(ShareData.getInstance().getAppInfo("100734"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void getBannerMsg(Context context,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100717"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void getCustomQuestionList(Context context,long dt,int pullType,int size,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        // dt, pullType and size are passed through unchanged; none of them is checked or defaulted
        // here.
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("size",size);
        params.putAll(ShareData.getInstance().getAppInfo("100722"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void getFujianShouyeAds(Context context,long dt,int type,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("dt",dt);
        params.put("type",type);
        // The command code here, 10071, differs from the six-digit codes used elsewhere in this
        // class, so it must be matched exactly when changed.
        params.putAll(ShareData.getInstance().getAppInfo("10071"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void getMainAlert(Context context,int type,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("type",type);
        // type is sent as given; no range check is made here.
        params.putAll(ShareData.getInstance().getAppInfo("100732"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void getMiddleIconUrl(Context context,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100733"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    public void sendCustomQuestion(Context context,String question,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        // question is sent as given, so a null value is stored under the question key.
        params.put("question",question);
        params.putAll(ShareData.getInstance().getAppInfo("100723"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }

    /**
     * Unlike the other methods, the callback parameter comes before the data parameters, so
     * callers must keep this order.
     */
    public void ShareContent(Context context,ResultCallback resultCallback,long inviteUserId,int inviteUserType){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("inviteUserId",inviteUserId);
        params.put("inviteUserType",inviteUserType);
        params.putAll(ShareData.getInstance().getAppInfo("100720"));
        httpRequest.request(context,URLHelper.HOME_URL,params,resultCallback);
    }




}
