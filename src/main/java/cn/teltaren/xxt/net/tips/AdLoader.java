/*
 * Sends two requests to HOME_URL through the inherited httpRequest. The ad fetch hands its raw
 * response straight to the caller's ResultCallback. The tip fetch parses its response here into a
 * TipMsgObject and delivers it through AdCallBack. Both start from the shared app-info fields for
 * their cmd and then add their own fields.
 */
package cn.teltaren.xxt.net.tips;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.BaseAdvertise;
import cn.teltaren.xxt.bean.SwitchBean.TipMsgObject;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import common.app.base.util.json.JsonParser;

/**
 * 广告位（{@link URLHelper#HOME_URL}，cmd 10071）：应答 items 为 GuangGaoBean；
 * 以及提示消息（{@link #requestTipMessage}）。
 */
public class AdLoader extends BaseNetworkRequestApi {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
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
		// The shared fields for cmd 10071 go in first, so type, dt and size put afterwards
		// override any key with the same name.
		params.putAll(ShareData.getInstance().getAppInfo("10071"));
		params.put("type", type);
		params.put("dt", dt);
		params.put("size", size);
		httpRequest.request(context, URLHelper.HOME_URL, params, callback);
	}

	/** 广告与提示消息的结果 */
	public interface AdCallBack {
		void onGetAdResult(int adType, BaseAdvertise advertise);

		void onGetTipMsg(TipMsgObject tipObj);
	}

	/** 提示消息：应答即 TipMsgObject（msgState、h5Url、title、content）；失败时交回 null */
	public void requestTipMessage(Context context, final AdCallBack callBack) {
		Map<String, Object> params = new HashMap<String, Object>();
		// cmd 100717 (no fields) as the tree's other notice text at HOME_URL, HomeRequestApi.getBannerMsg
		params.putAll(ShareData.getInstance().getAppInfo("100717"));
		httpRequest.request(context, URLHelper.HOME_URL, params, new ResultCallback() {
			@Override
			public void onGetResult(String url, String method, JSONObject response, int status) {
				TipMsgObject tip = null;
				// A parsed tip needs transport status 0, a non-null body and state 1. Every other
				// case passes null, so onGetTipMsg must accept null.
				if (status == 0 && response != null && response.optInt("state") == 1) {
					tip = JsonParser.parseJson(response.toString(), TipMsgObject.class);
				}
				callBack.onGetTipMsg(tip);
			}
		});
	}
}
