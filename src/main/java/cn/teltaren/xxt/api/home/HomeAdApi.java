/*
 * Posts parameter maps as JSON bodies to a caller-given URL and reports the outcome through
 * HomeAdListener. postRequest instead reports through a ResultCallback, using the app-wide
 * httpRequest. One instance holds the application context and a single AsyncHttpClient that all
 * posts share.
 */
package cn.teltaren.xxt.api.home;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import app.http.ResultCallback;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.Map;

import org.json.JSONObject;

/**
 * 首页圈子消息与广告：把参数以 JSON 发往圈子服务器的地址，应答交给监听器。
 */
public class HomeAdApi {

	public interface HomeAdListener {
		void onSuccess(JSONObject jsonObject);

		void onSuccess(String tag, JSONObject json);

		void onFail(String error);

		void onSuccess(String result, String url, String method);
	}

	private static HomeAdApi api;
	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();

	private HomeAdApi(Context context) {
		this.context = context;
	}

	/**
	 * Keeps only the application context from the first call, so the singleton never holds an
	 * Activity; context arguments on later calls are ignored.
	 */
	public static synchronized HomeAdApi getInstance(Context context) {
		if (api == null) {
			api = new HomeAdApi(context.getApplicationContext());
		}
		return api;
	}

	/** 应答为 JSON 时交给 onSuccess(地址, 应答)，否则 onFail */
	public void post(final String url, Map<String, Object> params, final HomeAdListener listener) {
		RequestParams requestParams = new RequestParams();
		// Each value goes through RequestParams.put. With the JSON streamer enabled below, the
		// body is sent as a JSON object built from these keys.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		requestParams.setUseJsonStreamer(true);
		client.post(context, url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The url is passed as the tag argument, so a listener can tell which endpoint
				// answered. The one-argument and three-argument onSuccess overloads are not called
				// from here.
				listener.onSuccess(url, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				// String.valueOf turns a null throwable into the text "null" instead of throwing.
				listener.onFail(String.valueOf(e));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				listener.onFail(String.valueOf(e));
			}
		});
	}

	public void requestMessages(String url, Map<String, Object> params, HomeAdListener listener) {
		post(url, params, listener);
	}

	/** 把参数以 JSON 发往 url，应答交给 callback：onGetResult(地址, 所发的 cmd, 应答, 状态) */
	public void postRequest(String url, Map<String, Object> params, ResultCallback callback) {
		// Goes through the shared httpRequest rather than this class's own AsyncHttpClient, so the
		// answer comes back in the ResultCallback shape.
		BaseNetworkRequestApi.httpRequest.request(context, url, params, callback);
	}
}
