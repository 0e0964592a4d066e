/*
 * Sends HTTP requests through one lazily built AsyncHttpClient and hands results to callers
 * through callback proxies from the proxy package. get puts parameters on the query string, post
 * sends a JSON body, uploadFile and uploadFiles send multipart forms reported under the fixed
 * interface names "-100" and "-200", and postEncryptedZip posts an encrypted wrapper and returns
 * raw bytes. The JSON handlers pass the parsed body to UiUtil.handleResponseDelayed, set the
 * static lastStatus to 0 or 1 and then call onGetResult. lastResponse, lastStatus and dtCache are
 * shared by every request, so they hold whatever the latest callback wrote. getAsyncClient must
 * run before config is read, since it is the only place that loads config.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;

import app.proxy.PrimaryInvocationHandler;
import app.proxy.SecondaryInvocationHandler;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.UiUtil;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.config.ConfigRead;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class AsyncHttpUtil {

	/**
	 * Log tag for this class; a few calls log under other tags, such as "requesturl" and "responseData".
	 */
	private static final String TAG = "AsyncHttpUtil";

	/**
	 * Blocking Apache client, built on the first getHttpClient call and never cleared in this
	 * class; it is separate from the async client.
	 */
	private static DefaultHttpClient syncClient;// 使用DefaultHttpClient
	/**
	 * Created once by getAsyncClient, whose first run also loads config and creates dtCache, so
	 * those stay null until the first request or cancelRequests call.
	 */
	private static AsyncHttpClient client = null;
	private static ConfigRead config = null;

	/**
	 * Default in milliseconds (24 s); replaced by the configured data timeout when that is
	 * positive.
	 */
	private static int dataTimeout = 24 * 1000;
	/**
	 * Default 38 s, replaced by a positive configured file timeout; it is applied to the async
	 * client when the client is created and again before post, uploadFiles and postEncryptedZip
	 * send.
	 */
	private static int fileTimeout = 38 * 1000;
	/**
	 * Starts as an empty object rather than null; success handlers replace it with the latest
	 * parsed reply.
	 */
	private static JSONObject lastResponse = new JSONObject();
	/**
	 * 0 after success, 1 after failure, written by a handler just before it calls back; concurrent
	 * requests overwrite one another's value.
	 */
	private static int lastStatus = 0;
	private static boolean useJsonStreamer = true;
	/**
	 * Maps a reply's cmd to its dt, filled by post on success; a repeated cmd keeps only the
	 * newest dt.
	 */
	private static HashMap<String, String> dtCache = null;

	private AsyncHttpUtil() {
	}

	/**
	 * Precondition: config must already be loaded by getAsyncClient, because three timeouts are
	 * read from it. Waiting for a pooled connection uses the file timeout, while connecting and
	 * reading use the data timeout. http maps to port 80 and https to 443, and the thread-safe
	 * manager lets one client serve several threads.
	 */
	private static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0 (Linux; U;Android 2.2.1;en-us;nexus one Build/FRG83)AppleWebKit/533.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		// 超时设置
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, config.getTimeoutFile());
		/* 连接超时 */
		HttpConnectionParams.setConnectionTimeout(params,
				config.getTimeoutData());
		/* 请求超时 */
		HttpConnectionParams.setSoTimeout(params, config.getTimeoutData());

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Synchronized so that two threads making the first call both get the same client instead of
	 * building two.
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		if (null == syncClient) {
			syncClient = createHttpClient();
		}
		return syncClient;
	}

	/**
	 * Lazy initialization under the class lock; later calls return the same client, so a timeout
	 * set by one caller applies to every request that follows. Example: a configured file timeout
	 * of 0 keeps the 38000 ms default.
	 */
	private static synchronized AsyncHttpClient getAsyncClient() {
		if (client == null) {
			config = QtsppApplication.getConfig();
			dtCache = new HashMap<String, String>();

			if (config.getTimeoutData() > 0) {
				dataTimeout = config.getTimeoutData();
			}

			if (config.getTimeoutFile() > 0) {
				fileTimeout = config.getTimeoutFile();
			}
			client = new AsyncHttpClient();

			client.setTimeout(fileTimeout);
		}

		return client;
	}

	/**
	 * Sends each map entry as a query parameter and reports through a proxy of callback with the
	 * request's cmd run through String.valueOf, so a missing cmd is reported as "null".
	 */
	public static void get(final Context context, final String requestUrl,
			Map<String, Object> paramsMap, final ResultCallback callback) {
		// A null map becomes an empty one so the later params.get calls do not throw.
		final Map<String, Object> params = paramsMap != null ? paramsMap : new HashMap<String, Object>();
		RequestParams requestParams = new RequestParams();
		if (params != null && params.size() > 0) {
			Set<Entry<String, Object>> set = params.entrySet();
			for (Entry<String, Object> entry : set) {
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}

		AppLogger.log("requesturl", "requesturl:" + requestUrl);
		AppLogger.log("requesturl", "params:" + requestParams.toString());

		AsyncHttpUtil.getAsyncClient().get(context, requestUrl, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseData) {
						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						// A body that is not valid JSON ends up here, and then the callback
						// receives null with the failure status.
						boolean delivered = false;
						try {
							String json = new String(responseData, 0,
									responseData.length, HTTP.UTF_8);
							AppLogger.log(TAG, "responseData成功获取数据：" + json);

							JSONObject jo = new JSONObject(json);

							lastResponse = jo;
							lastStatus = 0;
							UiUtil.handleResponseDelayed(context, lastResponse);

							// Set just before calling back, so if onGetResult itself throws, the
							// catch below does not deliver a second time with status 1.
							delivered = true;
							resultCallback.onGetResult(requestUrl,
									String.valueOf(params.get("cmd")),
									lastResponse, lastStatus);

						} catch (Exception err) {
							err.printStackTrace();
							if (!delivered) {
								lastStatus = 1;
								try {
									resultCallback.onGetResult(requestUrl,
											String.valueOf(params.get("cmd")),
											null, lastStatus);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseData, Throwable error) {
						JSONObject jo;
						try {
							// A null or undecodable body, or one that is not JSON, leaves jo null,
							// and the UI handler and the callback still run with status 1.
							String json = new String(responseData, 0,
									responseData.length, HTTP.UTF_8);
							AppLogger.log("responseData", "失败获取数据：" + json);
							jo = new JSONObject(json);
						} catch (Exception err) {
							err.printStackTrace();
							jo = null;
						}
						UiUtil.handleResponseDelayed(context, jo);
						lastStatus = 1;

						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						try {
							resultCallback.onGetResult(requestUrl,
									String.valueOf(params.get("cmd")),
									jo, lastStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Posts every non-null file under its map key as multipart, adds apiVersion and platform, and
	 * reports under interface name "-200". A null map returns before any request is made, so the
	 * callback is not called.
	 */
	public static void uploadFiles(final Context context,
			final String requestUrl, final Map<String, File> keyFiles,
			final ResultCallback callback) {
		AppLogger.log(TAG, "上传语音请求参数cmd:-200     requestUrl: "
				+ requestUrl);

		RequestParams params = new RequestParams();

		if (keyFiles == null) {
			return;
		}

		Set<Entry<String, File>> entries = keyFiles.entrySet();

		for (Entry<String, File> entry : entries) {
			// The try is per entry, so a file that params.put rejects by throwing is skipped and
			// the remaining files are still sent.
			try {
				File file = entry.getValue();

				if (file != null) {
					params.put(entry.getKey(), file);
				}
			} catch (Exception err) {

				err.printStackTrace();
			}
		}

		// Besides setting the timeout, this first getAsyncClient call loads config, which the next
		// line reads; on a first request, moving it below would leave config null there.
		AsyncHttpUtil.getAsyncClient().setTimeout(fileTimeout);

		params.put("apiVersion", config.getProtocolVersion());
		params.put("platform", "android");

		AsyncHttpUtil.getAsyncClient().post(context, requestUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, e, errorResponse);
						AppLogger.log(TAG, "请求失败cmd:-200     statusCode: "
								+ statusCode);
						AppLogger.log(TAG, "请求失败cmd:-200     throwable: "
								+ e);
						UiUtil.handleResponseDelayed(context, errorResponse);
						lastStatus = 1;

						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						try {
							// On failure this passes this upload's own error response.
							resultCallback.onGetResult(requestUrl, "-200",
									errorResponse, lastStatus);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						UiUtil.handleResponseDelayed(context, response);
						lastStatus = 0;
						// A null response leaves the lastResponse from an earlier request, and the
						// callback below then receives that older body.
						if (response != null) {
							lastResponse = response;
						}

						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						try {
							resultCallback.onGetResult(requestUrl, "-200",
									lastResponse, lastStatus);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

				});
	}

	/**
	 * Returns the dt that post stored for a cmd, or an empty string when no request has created
	 * the cache yet or that cmd never succeeded.
	 */
	public String getCachedValue(String key) {
		if (dtCache != null && dtCache.containsKey(key)) {
			return dtCache.get(key);
		} else {
			return "";
		}
	}

	/**
	 * Cancels every request tied to context and interrupts those already running; on a first call
	 * this also creates the client.
	 */
	public static void cancelRequests(Context context) {
		AsyncHttpUtil.getAsyncClient().cancelRequests(context, true);
	}

	/**
	 * Sends the params as a JSON body and reports through a callback proxy; a reply whose state is
	 * 4 opens ActivityNames.newsLoginActivity instead of calling back.
	 */
	public static void post(final Context context, final String requestUrl,
			Map<String, Object> paramsMap, final ResultCallback callback) {
		// A null map is sent as an empty one, so the logged and reported cmd is "null".
		final Map<String, Object> params = paramsMap != null ? paramsMap : new HashMap<String, Object>();
		RequestParams requestParams = new RequestParams();

		if (params != null && params.size() > 0) {
			Set<Entry<String, Object>> set = params.entrySet();
			for (Entry<String, Object> entry : set) {
				Object value = entry.getValue();
				// The JSON body writes a list or a bean by its toString(); as a JSONArray or
				// JSONObject it goes as JSON.
				if (value instanceof List) {
					// Example: {"cmd":"1001","ids":[1,2]} sends ids as the JSON array [1,2] and
					// leaves cmd as a string. If JsonParser's output does not parse, the original
					// value is sent unchanged.
					try {
						value = new JSONArray(JsonParser.toJson(value));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (value != null && !(value instanceof CharSequence || value instanceof Number
						|| value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)) {
					try {
						value = new JSONObject(JsonParser.toJson(value));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				requestParams.put(entry.getKey(), value);
			}
		}

		if (useJsonStreamer) {
			requestParams.setUseJsonStreamer(true);
			requestParams.setUseJsonStreamer(true);
		}

		AsyncHttpUtil.getAsyncClient().setTimeout(fileTimeout);
		AppLogger.log(TAG, "cmd: " + params.get("cmd")
				+ ";请求地址requestUrl:" + requestUrl);
		AsyncHttpUtil.getAsyncClient().post(context, requestUrl, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
						// Failure with a JSON body: the UI handler and the callback receive that
						// body with status 1.
						UiUtil.handleResponseDelayed(context, errorResponse);
						lastStatus = 1;
						AppLogger.log(TAG, "请求失败cmd:"
								+ String.valueOf(params.get("cmd")) + "     statusCode:"
								+ statusCode);
						AppLogger.log(TAG,
								"请求失败cmd:" + String.valueOf(params.get("cmd"))
										+ "     errorResponse:" + errorResponse);
						AppLogger.log(TAG,
								"请求失败cmd:" + String.valueOf(params.get("cmd"))
										+ "     throwable:" + e);
						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						try {
							resultCallback
									.onGetResult(requestUrl, String
											.valueOf(params.get("cmd")),
											errorResponse, lastStatus);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						AppLogger.log("AsyncHttpUtil=====请求成功cmd:"
								+ String.valueOf(params.get("cmd")) + "     返回数据", response
								.toString());
						AppLogger.debug("AsyncHttpUtil=====请求成功cmd:"
								+ String.valueOf(params.get("cmd")) + "     返回数据", response
								.toString());

						try {
							// getString and getInt throw when cmd or state is missing, and the
							// catch only logs, so the remaining checks are skipped and the
							// callback below still runs. A reply whose cmd is "100229" skips the
							// UI handler.
							if (!"100229".equals(response.getString("cmd"))) {
								UiUtil.handleResponseDelayed(context, response);
							}

							if (response.getInt("state") == 4) {
								ActivityNavigator.startActivityFromContext(
										context,
										ActivityNames.newsLoginActivity);
								// Returning here means this caller's callback is not called and
								// lastStatus keeps its previous value.
								return;
							}
						} catch (JSONException e) {
							AppLogger.log(TAG, "请求失败cmd:"
									+ String.valueOf(params.get("cmd"))
									+ "    onSuccess_Exception");
							e.printStackTrace();
						}
						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);

						try {

							lastResponse = response;
							lastStatus = 0;
							// A missing cmd or dt throws here after lastResponse and lastStatus
							// are already set, so the catch below delivers the same response with
							// status 0.
							dtCache.put(response.getString("cmd"),
									response.getString("dt"));

							resultCallback.onGetResult(requestUrl,
									String.valueOf(params.get("cmd")),
									lastResponse, lastStatus);

						} catch (Exception e) {
							AppLogger.log(TAG, "请求失败cmd:"
									+ String.valueOf(params.get("cmd"))
									+ "onSuccess_Exception");
							e.printStackTrace();

							try {
								resultCallback.onGetResult(requestUrl,
										String.valueOf(params
												.get("cmd")), lastResponse,
										lastStatus);
							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable e) {
						super.onFailure(statusCode, headers, responseString, e);
						// Failure with a plain-text body: the UI handler and the callback get a
						// new empty JSONObject, not null, with status 1.
						UiUtil.handleResponseDelayed(context, new JSONObject());
						lastStatus = 1;

						AppLogger.log(TAG, "请求失败cmd:"
								+ String.valueOf(params.get("cmd")) + "     statusCode:"
								+ statusCode);
						AppLogger.log(TAG,
								"请求失败cmd:" + String.valueOf(params.get("cmd"))
										+ "     responseString:"
										+ responseString);
						AppLogger.log(TAG,
								"请求失败cmd:" + String.valueOf(params.get("cmd"))
										+ "     throwable:" + e);
						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						try {
							resultCallback.onGetResult(requestUrl,
									String.valueOf(params.get("cmd")),
									new JSONObject(), lastStatus);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

				});

	}

	/**
	 * Serializes params with JsonParser, encrypts the text with PasswordEncryptor and wraps it as
	 * {"postKey":"<encrypted text>"}, then posts it and hands back the raw response bytes without
	 * parsing them. If encryption throws, the plain JSON is posted instead. Callbacks here go
	 * through PrimaryInvocationHandler.createDelegateProxy, and no UI handler runs.
	 */
	public static void postEncryptedZip(final String requestUrl,
			final Context context, final Map<String, Object> params,
			final ResultZipCallback callback) {
		AsyncHttpUtil.getAsyncClient().setTimeout(fileTimeout);
		AppLogger.log(TAG, "请求地址requestUrl:" + requestUrl);
		String requestjson = JsonParser.toJson(params);
		AppLogger.log(TAG, "请求接口cmd:" + params.get("cmd")
				+ "  请求参数requestjson:", requestjson);

		try {
			String postKey = PasswordEncryptor.encrypt(requestjson);
			requestjson = "{\"postKey\":\"" + postKey + "\"}";
			AppLogger.log("加密后的requestjson:", requestjson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(requestjson, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The fourth argument is the request's Content-Type, so the body is labelled "gzip".
		AsyncHttpUtil.getAsyncClient().post(context, requestUrl, stringEntity,
				"gzip", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseData) {
						ResultZipCallback resultCallback = (ResultZipCallback) PrimaryInvocationHandler
								.createDelegateProxy(callback);
						try {

							lastStatus = 0;
							AppLogger.log(TAG,
									"get gzip instream is success");
							resultCallback.onGetResultZip(requestUrl,
									String.valueOf(params.get("cmd")),
									responseData, lastStatus);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseData, Throwable error) {
						AppLogger.log(TAG, "get gzip instream is Failure");
						lastStatus = 1;

						ResultZipCallback resultCallback = (ResultZipCallback) PrimaryInvocationHandler
								.createDelegateProxy(callback);
						// Unlike onSuccess, this call has no try, so an exception thrown by the
						// callback propagates out of the response handler.
						resultCallback.onGetResultZip(requestUrl,
								String.valueOf(params.get("cmd")),
								responseData, lastStatus);
					}
				});
	}

	/**
	 * Posts an empty parameter map through post, so the logged and reported cmd is "null".
	 */
	public static void postWithoutParams(final Context context,
			final String requestUrl, final String mark,
			final ResultCallback callback) {
		post(context, requestUrl, new HashMap<String, Object>(), callback);
	}

	/**
	 * Posts one file as the multipart field "file" and reports under interface name "-100". If the
	 * file cannot be added, the catch only logs and the form is posted without it.
	 */
	public static void uploadFile(final Context context,
			final String requestUrl, final File file,
			final ResultCallback callback) {
		AppLogger.log(TAG, "上传图片请求参数cmd:-100     requestUrl: "
				+ requestUrl);

		RequestParams params = new RequestParams();

		try {
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		AsyncHttpUtil.getAsyncClient().post(context, requestUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseData) {
						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);
						String json = null;
						try {
							json = new String(responseData, 0,
									responseData.length, HTTP.UTF_8);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// A body that failed to decode, leaving json null, or one that is not JSON
						// throws here; the catch only logs, so no callback is made and lastStatus
						// is not updated.
						try {
							AppLogger.log("sendFile的 onSuccess 的responseData:", json);
							JSONObject jo = new JSONObject(json);

							lastResponse = jo;
							lastStatus = 0;
							UiUtil.handleResponseDelayed(context, lastResponse);
							resultCallback.onGetResult(requestUrl, "-100",
									lastResponse, lastStatus);

							AppLogger.log(TAG,
									"sendFile的 onSuccess 的requestUrl:" + requestUrl);

						} catch (Exception err) {
							err.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseData, Throwable error) {
						AppLogger.log(TAG, "请求失败cmd:-100     statusCode: "
								+ statusCode);
						AppLogger.log(TAG, "请求失败cmd:-100     throwable: "
								+ error);
						JSONObject jo = null;
						try {
							String json = new String(responseData, 0,
									responseData.length, HTTP.UTF_8);
							AppLogger.log("responseData", "失败获取数据:" + json);

							// An empty body leaves jo null, and the UI handler and the callback
							// then receive null with status 1.
							if (!TextUtils.isEmpty(json)) {
								jo = new JSONObject(json);
							}
						} catch (Exception err) {
							err.printStackTrace();
						}

						UiUtil.handleResponseDelayed(context, jo);
						lastStatus = 1;

						ResultCallback resultCallback = (ResultCallback) SecondaryInvocationHandler
								.createProxy(callback);

						try {
							resultCallback
									.onGetResult(requestUrl, "-100",
											jo, lastStatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
