/*
 * Posts requests to URLHelper.HOMESCHOOLE_URL. axwShare puts a cmd code and its fields into a map.
 * homeschooleMobile then uses that cmd to fetch app info from ShareData, merges the caller's map
 * over it and sends the result through the inherited httpRequest.
 */
package cn.teltaren.xxt.http.homeschoole;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeschooleRequestApi extends BaseNetworkRequestApi {
    private static HomeschooleRequestApi api;

    private HomeschooleRequestApi() {
    }

    public static HomeschooleRequestApi getInstance() {
        if (api == null) {
            api = new HomeschooleRequestApi();
        }
        return api;
    }

    /**
     * The image and audio lists are stored in the map as objects; how they are encoded in the
     * request is left to httpRequest.
     */
    public void axwShare(Context context, String content, int circleId, int isPhotoWish, int classId, int syncType, long topicCircleId, List<Image> images,
                         List<Audio> audios, int isGetCent, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10042");
        params.put("circleId", circleId);
        params.put("content", content);
        params.put("images", images);
        params.put("isPhotoWish", isPhotoWish);
        params.put("classId", classId);
        params.put("topicCircleId", topicCircleId);
        params.put("syncType", syncType);
        params.put("audios", audios);
        params.put("isGetCent", isGetCent);
        homeschooleMobile(context, params, resultCallback);
    }


    public void homeschooleMobile(Context context, Map<String, Object> params, ResultCallback resultCallback) {
        Map<String, Object> param = new HashMap<String, Object>();
        // params is read here before the null check below, so it must not be null. If cmd is
        // absent, String.valueOf yields "null" as the command key.
        param.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
        if (params != null) {
            // Caller entries are added after the app info, so the caller's values, cmd among them,
            // override same-named app-info keys.
            param.putAll(params);
        }
        httpRequest.request(context, URLHelper.HOMESCHOOLE_URL, param, resultCallback);

    }
}
