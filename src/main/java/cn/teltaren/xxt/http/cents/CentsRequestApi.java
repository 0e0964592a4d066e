/*
 * Wraps the points, goods and task calls of the server. Each method puts its arguments into a
 * HashMap, merges the app info ShareData returns for a fixed request code, and sends the map to
 * CENT_URL through the shared requester, which reports the result to the given callback. Every
 * call goes to the same URL, so the request code and the extra fields are all that set them apart.
 * The instance is created on first use without locking, and CancelRequest stops requests for a
 * context across every class that shares the requester.
 */
package cn.teltaren.xxt.http.cents;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

public class CentsRequestApi extends BaseNetworkRequestApi {

    private static CentsRequestApi api;

    private CentsRequestApi(){}

    public static CentsRequestApi getInstance(){
        if (api == null){
            api = new CentsRequestApi();
        }
        return api;
    }

    /**
     * The requester is shared with the other request classes, so this cancels every pending
     * request tied to this context.
     */
    public void CancelRequest(Context context){
        httpRequest.cancelRequests(context);
    }

    /**
     * 获取用户资讯
     * @param context
     * @param callback
     */
    public void centSearchJx(Context context, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // Sends only the app info for code 100113, with no fields of its own.
        params.putAll(ShareData.getInstance().getAppInfo("100113"));
        httpRequest.request(context, URLHelper.CENT_URL,params,callback);
    }


    /**
     * 获取积分明细
     * @param context
     * @param dt
     * @param pullType
     * @param requestType
     * @param size
     * @param callback
     */
    public void getCentsDetailItem(Context context, long dt, int pullType, int requestType ,int size,
                                   ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // dt, pullType and size are the paging inputs; they are sent unchanged.
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("requestType",requestType);
        params.put("size",size);
        // App info is merged after the fields, so any key it shares with them replaces the
        // caller's value.
        params.putAll(ShareData.getInstance().getAppInfo("100117"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }


    /**
     * 获取详情
     * @param context
     * @param phone
     * @param callback
     */
    public void cpDetails(Context context, String phone, ResultCallback callback){
        HashMap<String ,Object> params = new HashMap<>();
        // The phone argument is sent under the key id; request code 100126 is also the one
        // getGiftItems sends, without an id.
        params.put("id",phone);
        params.putAll(ShareData.getInstance().getAppInfo("100126"));
        httpRequest.request(context, URLHelper.CENT_URL,params, callback);

    }

    /**
     *兑换积分
     * @param context
     * @param exchangeType
     * @param friendPhone
     * @param goodId
     * @param recordId
     * @param verificationCode
     * @param callback
     */
    public void exchangeGood(Context context,int exchangeType,String friendPhone,String goodId,
                             String recordId,
                             String verificationCode,ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("exchangeType",exchangeType);
        params.put("friendPhone",friendPhone);
        params.put("goodId",goodId);
        params.put("recordId",recordId);
        params.put("verificationCode",verificationCode);
        // Merged last, so app info keys win over the exchange fields of the same name.
        params.putAll(ShareData.getInstance().getAppInfo("100119"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }




    /**
     * 获取积分
     * @param context
     * @param callback
     */
    public void getCentInfo(Context context, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.putAll(ShareData.getInstance().getAppInfo("100114"));
        httpRequest.request(context, URLHelper.CENT_URL,params,callback);
    }




    /**
     * Sends requestType with request code 100122; the result goes to the callback unchanged.
     */
    public void getCentNum(Context context, int requestType,ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("requestType",requestType);
        params.putAll(ShareData.getInstance().getAppInfo("100122"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }


    /**
     * 完善家庭信息
     * @param context
     * @param abbId
     * @param childName
     * @param classId
     * @param gradeId
     * @param phone
     * @param relationship
     * @param schoolId
     * @param sex
     * @param callback
     */
    public void saveUserInfo(Context context,int abbId,String childName,String classId,String gradeId,
                             String phone,String relationship,long schoolId,int sex, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // App info goes in first here, so the user fields put after it win on any shared key.
        params.putAll(ShareData.getInstance().getAppInfo("100129"));
        params.put("abbId",abbId);
        params.put("childName",childName);
        params.put("classId",classId);
        params.put("gradeId",gradeId);
        params.put("phone",phone);
        // Server key names differ from the parameters: relationship is sent as relationShip and
        // sex as genderType.
        params.put("relationShip",relationship);
        params.put("schoolId",schoolId);
        params.put("genderType",sex);

        httpRequest.request(context, URLHelper.CENT_URL,params,callback);
    }

    /**
     * 获取列表的item
     * @param context
     * @param dt
     * @param size
     * @param isRecommond
     * @param callback
     */
    public void getGoodsItem(Context context, long dt, int size, int isRecommond, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("dt",dt);
        params.put("size",size);
        // The key is spelled isRecommond, matching the parameter.
        params.put("isRecommond",isRecommond);
        params.putAll(ShareData.getInstance().getAppInfo("100118"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }

    public void getGood(Context context, String goodId, ResultCallback callback){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("goodId",goodId);
        params.putAll(ShareData.getInstance().getAppInfo("100121"));
        httpRequest.request(context, URLHelper.CENT_URL,params, callback);
    }

    public void getRecordDetail(Context context, String recordId, ResultCallback callback){
        HashMap<String ,Object> params = new HashMap<>();
        // The record id goes under the key goodId, the same key getGood uses; only request code
        // 100124 tells the two apart.
        params.put("goodId",recordId);
        params.putAll(ShareData.getInstance().getAppInfo("100124"));
        httpRequest.request(context, URLHelper.CENT_URL,params, callback);
    }


    public void getExchangedItem(Context context, long dt , int pullType,
                                 int size, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("size",size);
        params.putAll(ShareData.getInstance().getAppInfo("100120"));
        // Same paging fields as getCentsDetailItem, without requestType, under request code
        // 100120.
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }


    public void getTaskItem(Context context,  int requestType, ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        params.put("requestType",requestType);
        params.putAll(ShareData.getInstance().getAppInfo("100115"));
        httpRequest.request(context, URLHelper.CENT_URL,params,callback);
    }

    public void getGiftItems(Context context,ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // Sends code 100126 with no other fields, the same code cpDetails sends along with an id.
        params.putAll(ShareData.getInstance().getAppInfo("100126"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }

    public void getPrivilegeItem(Context context, int levelType, ResultCallback callback){
        HashMap<String, Object> params = new HashMap<>();
        // levelType is passed through as given, with request code 100116 deciding the call.
        params.put("levelType",levelType);
        params.putAll(ShareData.getInstance().getAppInfo("100116"));
        httpRequest.request(context, URLHelper.CENT_URL,params, callback);
    }


    public void onShareucceed(Context context,int requestType,ResultCallback callback){
        HashMap<String,Object> params = new HashMap<>();
        // Sends requestType with request code 100128; nothing else is added.
        params.put("requestType",requestType);
        params.putAll(ShareData.getInstance().getAppInfo("100128"));
        httpRequest.request(context,URLHelper.CENT_URL,params,callback);
    }

}
