/*
 * Base HTTP callback that resolves a typed IMRequestHandler from the raw {status, message, data}
 * reply.
 */
package cn.torsalio.im.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 一次 HTTP 请求的回调。应答为 {status, message, data}，status 为 "0" 时成功
 */
public abstract class IMBaseHttpRequestCallBack {

	public abstract void onStart();

	public abstract void onSuccess(String result);

	public abstract void onFailure(String errorCode, String errorMessage);

	/**
	 * 按 handler 声明的类型解析 data 后交给它
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> void resultHandler(Context context, String result, IMRequestHandler<T> handler) {
		try {
			JSONObject json = JSON.parseObject(result);
			String status = json.getString("status");
			// Any status other than "0", including a missing one, goes to onFailure with the
			// server's message.
			if (!"0".equals(status)) {
				handler.onFailure(status, json.getString("message"));
				return;
			}
			Type type = Object.class;
			// The loop walks up from the handler's class to the class that directly extends
			// IMRequestHandler and takes its type argument. For an anonymous new
			// IMRequestHandler<List<Topic>>(){}, the type is List<Topic>. If no parameterized
			// superclass is found, the type stays Object.
			for (Class<?> c = handler.getClass(); c != null && c != IMRequestHandler.class; c = c.getSuperclass()) {
				if (c.getGenericSuperclass() instanceof ParameterizedType
						&& ((ParameterizedType) c.getGenericSuperclass()).getRawType() == IMRequestHandler.class) {
					type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
				}
			}
			String data = json.getString("data");
			((IMRequestHandler) handler).onSuccess(data == null ? null : JSON.parseObject(data, type));
		} catch (Exception e) {
			// Any exception, including one thrown inside onSuccess, is reported as "-1" with the
			// raw reply.
			handler.onFailure("-1", "bad response: " + result);
		}
	}
}
