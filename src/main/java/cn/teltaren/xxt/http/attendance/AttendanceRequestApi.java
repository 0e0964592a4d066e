/*
 * Sends the attendance queries. Each method starts from the app info ShareData gives for its own
 * request code, adds date and class fields, and sends the map to ATTENDANCE_URL through the shared
 * requester. All four go to the same URL, so the request code and fields are all that set them
 * apart. The instance is created on first use without any lock.
 */
package cn.teltaren.xxt.http.attendance;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

public class AttendanceRequestApi extends BaseNetworkRequestApi {

    private static AttendanceRequestApi api;

    private AttendanceRequestApi(){}

    public static AttendanceRequestApi getInstance(){
        if (api == null){
            api = new AttendanceRequestApi();
        }
        return api;
    }

    /**
     * httpRequest is the static requester shared by every request class, so this cancels all
     * requests made with this context, not only attendance ones.
     */
    public void CancelRequest(Context context){
        httpRequest.cancelRequests(context);
    }

    public void getJXStudentAttendance(Context context, ResultCallback callback,int classId,long dt){
        HashMap<String,Object> params = new HashMap<>();
        // App info goes in first here, so classId and dt replace any same-named keys it holds.
        params.putAll(ShareData.getInstance().getAppInfo("1001218"));
        params.put("classId",classId);
        params.put("dt",dt);
        httpRequest.request(context, URLHelper.ATTENDANCE_URL,params,callback);
    }

    public void getJXTeacherAttendanceStatus(Context context, ResultCallback callback,long classId,long dt){
        HashMap<String,Object> params = new HashMap<>();
        params.putAll(ShareData.getInstance().getAppInfo("1001216"));
        params.put("classId",classId);
        params.put("dt",dt);
        httpRequest.request(context,URLHelper.ATTENDANCE_URL,params,callback);
    }

    public void getStudentAttendanceAbnormal(Context context, ResultCallback callback,long classId,long dt){
        HashMap<String,Object> params = new HashMap<>();
        params.putAll(ShareData.getInstance().getAppInfo("1001217"));
        params.put("classId",classId);
        params.put("dt",dt);
        httpRequest.request(context,URLHelper.ATTENDANCE_URL,params,callback);
    }

    /**
     * The child's attendance records around dt: type 1 that day, 2 a longer span.
     */
    public void requestAttendance(Context context, ResultCallback callback, long dt, int type){
        HashMap<String,Object> params = new HashMap<>();
        params.putAll(ShareData.getInstance().getAppInfo("1001214"));
        params.put("dt",dt);
        // Per the method comment, type 1 asks for that day and 2 for a longer span; the value is
        // passed through unchecked.
        params.put("type",type);
        httpRequest.request(context,URLHelper.ATTENDANCE_URL,params,callback);
    }

}
