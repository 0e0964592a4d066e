/*
 * Routes the app's HTTP calls to AsyncHttpUtil through one lazily created shared instance.
 * request() and postEncryptedZip() check connectivity first. When offline they send nothing: they
 * wrap the caller's callback in a proxy, report an empty result with code -1 through it, and show
 * the no-network toast. The other methods forward straight to AsyncHttpUtil.
 */
package app.request;

import android.content.Context;

import app.http.AsyncHttpUtil;
import app.http.HttpRequester;
import app.http.ResultCallback;
import app.http.ResultZipCallback;
import app.proxy.PrimaryInvocationHandler;
import app.proxy.SecondaryInvocationHandler;
import com.app.base.text.net.NetworkUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import java.io.File;
import java.util.Map;

import org.json.JSONException;

/**
 * HttpRequest请求分发器
 **/
public class RequestRouter implements HttpRequester {
    /**
     * Private, so the only instance is the one getInstance() creates.
     */
    private RequestRouter() {
    }

    private static HttpRequester instance;

    /**
     * Synchronized so that concurrent first calls still create a single router, which callers see
     * only as an HttpRequester.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new RequestRouter();
        }
        return instance;
    }

    @Override
    public void request(Context context, String url, Map<String, Object> params, ResultCallback resultCallback) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // When connected, request() is sent as a JSON POST through AsyncHttpUtil.post.
            AsyncHttpUtil.post(context, url, params, resultCallback);
        } else {
            // When offline, the caller's callback is reached only through this proxy; params must
            // be non-null, because "cmd" is read from it.
            ResultCallback textCallback = (ResultCallback) SecondaryInvocationHandler.createProxy(resultCallback);
            try {
                // The command is passed as text, so a map without "cmd" reports the string "null".
                textCallback.onGetResult("", String.valueOf(params.get("cmd")), null, -1);
            } catch (JSONException e) {
                // A JSONException thrown from the callback is only printed, so the toast below
                // still shows.
                e.printStackTrace();
            }
            ToastUtil.showToast(context, R.string.toast_no_network);
        }
    }

    @Override
    public void get(Context context, String url, Map<String, Object> params, ResultCallback resultCallback) {
        // get() is sent through AsyncHttpUtil.get; unlike request(), it does no connectivity check.
        AsyncHttpUtil.get(context, url, params, resultCallback);
    }

    @Override
    public void uploadFiles(Context context, String url, Map<String, File> params, ResultCallback resultCallback) {
        AsyncHttpUtil.uploadFiles(context, url, params, resultCallback);
    }

    @Override
    public void uploadFile(Context context, String url, File file, ResultCallback resultCallback) {
        AsyncHttpUtil.uploadFile(context, url, file, resultCallback);
    }

    @Override
    public void postEncryptedZip(String cmd, Context context, Map<String, Object> paramsMap, ResultZipCallback resultCallback) {
        if (NetworkUtil.isNetworkConnected(context)) {
            AsyncHttpUtil.postEncryptedZip(cmd, context, paramsMap, resultCallback);
        } else {
            // Same offline contract as request(): one callback with an empty result and -1, then the
            // no-network toast.
            ResultZipCallback textCallback = (ResultZipCallback) PrimaryInvocationHandler.createDelegateProxy(resultCallback);
            // The reported command comes from paramsMap's "cmd" entry, not from the cmd argument
            // that the online path passes on.
            textCallback.onGetResultZip("", String.valueOf(paramsMap.get("cmd")), null, -1);//回调onGetResultZip()
            ToastUtil.showToast(context, R.string.toast_no_network);
        }
    }

    @Override
    public void cancelRequests(Context context) {
        AsyncHttpUtil.cancelRequests(context);
    }
}
