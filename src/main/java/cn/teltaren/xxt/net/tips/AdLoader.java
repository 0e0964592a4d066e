package cn.teltaren.xxt.net.tips;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告位（{@link URLHelper#HOME_URL}，cmd 10071）：应答 items 为 GuangGaoBean。
 */
public class AdLoader extends BaseNetworkRequestApi {

	private static AdLoader instance;

	public static AdLoader getInstance() {
		if (instance == null) {
			instance = new AdLoader();
		}
		return instance;
	}

	/** type 广告位，dt 为 0 取最新，size 条数 */
	public void requestAds(Context context, int type, long dt, int size, ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("10071"));
		params.put("type", type);
		params.put("dt", dt);
		params.put("size", size);
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}
}
