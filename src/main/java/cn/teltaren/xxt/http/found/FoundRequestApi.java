/*
 * Builds parameter maps for a group of server commands and hands them to the inherited
 * httpRequest, which delivers the reply to the given ResultCallback. Each method starts from a
 * fresh map, adds its own fields and merges the app info that ShareData returns for a command
 * code. Every method posts to URLHelper.FOUND_URL except openBusiness, which posts to
 * URLHelper.LOGIN_URL. A single shared instance is created on first use.
 */
package cn.teltaren.xxt.http.found;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

public class FoundRequestApi extends BaseNetworkRequestApi{
    private static FoundRequestApi api;
    private FoundRequestApi(){}
    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static FoundRequestApi getInstance() {
        if (api == null) {
            api = new FoundRequestApi();
        }
        return api;
    }

    public void AppOnceEnter(Context context,String id,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("id",id);
        // The app info is merged after id, so an app-info entry with the key id would replace the
        // caller's id.
        params.putAll(ShareData.getInstance().getAppInfo("10084"));
        httpRequest.request(context,URLHelper.FOUND_URL,params,resultCallback);
    }

    /**
     * Cancels the requests that the shared httpRequest holds for this context.
     */
    public void CancelRequest(Context context){
        httpRequest.cancelRequests(context);
    }

    public void HtmlOnceEnter(Context context,String id,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("id",id);
        params.putAll(ShareData.getInstance().getAppInfo("10082"));
        httpRequest.request(context,URLHelper.FOUND_URL,params,resultCallback);
    }

    public void exchangeExperienceCode(Context context,String exchangeCode,int type, ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("type",type);
        params.put("exchangeCode",exchangeCode);
        // Both caller fields go in before the app info for 100826, so the app info wins on any
        // clash of keys.
        params.putAll(ShareData.getInstance().getAppInfo("100826"));
        httpRequest.request(context,URLHelper.FOUND_URL,params,resultCallback);
    }

    /**
     * Sends no caller fields: the body is only the app info for command 100825.
     */
    public void getAuthorToken(Context context,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100825"));
        httpRequest.request(context,URLHelper.FOUND_URL,params,resultCallback);
    }

    public void getCPWhitelist(Context context,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100827"));
        httpRequest.request(context,URLHelper.FOUND_URL,params,resultCallback);
    }



    public void openBusiness(Context context,String businessCode,String classId,String phone,String student,ResultCallback resultCallback){
        Map<String,Object> params=new HashMap<String,Object>();
        // Here the app info goes in first, so the four explicit fields below override any app-info
        // keys with the same names.
        params.putAll(ShareData.getInstance().getAppInfo("100012"));
        params.put("businessCode",businessCode);
        params.put("classId",classId);
        params.put("phone",phone);
        params.put("student",student);
        httpRequest.request(context, URLHelper.LOGIN_URL, params, resultCallback);
    }

}
