/*
 * Sends a request to a URL chosen by the caller through the inherited httpRequest, with no
 * ShareData app info added. One shared instance is created lazily and reused.
 */
package cn.teltaren.xxt.http.getrequest;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

public class GetRequstApi extends BaseNetworkRequestApi{
    private static GetRequstApi api;
    private GetRequstApi(){}
    public static GetRequstApi getInstance() {
        if (api == null) {
            api = new GetRequstApi();
        }
        return api;
    }
    public void CancelRequest(Context context){
        httpRequest.cancelRequests(context);
    }

    public void getQequestNoData(Context context,String url,Map<String, Object> requestMap,ResultCallback resultCallback){
        // A null map is replaced with an empty one, so httpRequest always receives a map. A
        // non-null map is passed on as given.
        if(requestMap==null){
            requestMap=new HashMap<String,Object>();
        }
        httpRequest.request(context,url,requestMap,resultCallback);
    }

}
