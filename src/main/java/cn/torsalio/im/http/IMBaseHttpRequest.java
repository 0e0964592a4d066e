/*
 * One shared OkHttp client sends IM requests as asynchronous JSON POSTs and reports results
 * through IMBaseHttpRequestCallBack.
 */
package cn.torsalio.im.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * IM 接口的 HTTP 请求（JSON 请求体，异步）
 */
public class IMBaseHttpRequest {

	private static final IMBaseHttpRequest instance = new IMBaseHttpRequest();

	private final OkHttpClient client = new OkHttpClient();

	public static IMBaseHttpRequest getInstance() {
		return instance;
	}

	public void post(String url, String json, final IMBaseHttpRequestCallBack callBack) {
		// onStart runs on the caller's thread before the call is queued. The other callbacks
		// arrive on OkHttp's worker thread.
		callBack.onStart();
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Network failures report code "-1"; String.valueOf turns a null message into
				// "null".
				callBack.onFailure("-1", String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				// Non-2xx responses pass the HTTP code as a string and the raw body as the
				// message.
				if (response.isSuccessful()) {
					callBack.onSuccess(body);
				} else {
					callBack.onFailure(String.valueOf(response.code()), body);
				}
			}
		});
	}

	public void cancelAllHttpRequests() {
		// Cancels every queued and running call on the shared client; cancelled calls end in
		// onFailure.
		client.dispatcher().cancelAll();
	}
}
