/*
 * Adapts the HTTP request callback to an IMRequestHandler. Start and failure events go straight to
 * the handler. A successful result string is logged and then passed, with the stored context and
 * handler, to the inherited resultHandler.
 */
package cn.torsalio.im.http;

import android.content.Context;

import cn.torsalio.im.utils.IMLogUtils;

/**
 * 异步请求 回调
 */
public class IMBaseResponseHandler<T> extends IMBaseHttpRequestCallBack {

	private Context mContext;

	private IMRequestHandler<T> handler;

	private static String getTAG() {
		return IMBaseResponseHandler.class.getSimpleName();
	}

	public IMBaseResponseHandler(Context context, IMRequestHandler<T> handler) {
		this.mContext = context;
		this.handler = handler;
	}

	@Override
	public void onStart() {
		handler.onStart();
	}

	@Override
	public void onSuccess(String result) {
		IMLogUtils.d(getTAG(), "send msg onSuccess result:" + result);
		// The handler gets no direct success call here; delivering the result is left to
		// resultHandler.
		resultHandler(mContext, result, handler);
	}

	@Override
	public void onFailure(String errorCode, String errorMessage) {
		IMLogUtils.e(getTAG(), "errorCode : " + errorCode + ", errorMessage: " + errorMessage);
		handler.onFailure(errorCode, errorMessage);
	}
}
