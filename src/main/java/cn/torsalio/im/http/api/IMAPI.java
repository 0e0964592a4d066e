/*
 * Calls the IM server's HTTP API. Every request body gets the stored account token and clientId
 * and is posted to the configured API host plus a path. The reply goes through
 * IMBaseResponseHandler wrapping the caller's handler.
 */
package cn.torsalio.im.http.api;

import android.content.Context;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMBaseHttpRequest;
import cn.torsalio.im.http.IMBaseResponseHandler;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.Topic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * IM 服务器的 HTTP 接口（地址为 IMAppPreferences 的 iMApiHost），请求带账号的 token 与 clientId
 */
public class IMAPI {

	private static void post(Context context, String path, JSONObject body, IMRequestHandler<?> handler) {
		IMAppPreferences preferences = IMAppPreferences.getInstance(context);
		// The caller's body is changed in place, and these keys overwrite any fields of the same
		// name.
		body.put("accountToken", preferences.getAccountToken());
		body.put("clientId", preferences.getClientId());
		IMBaseHttpRequest.getInstance().post(preferences.getIMApiHost() + path, body.toJSONString(),
				new IMBaseResponseHandler(context, handler));
	}

	/** 账号订阅的主题 */
	public static void getTopics(Context context, IMRequestHandler<List<Topic>> handler) {
		post(context, "/im/topics", new JSONObject(), handler);
	}

	/** 拉取主题从 start（period-seq）之后、到 end 之前的消息；end 为空时到最新 */
	public static <T> void fetchMessage(Context context, String topic, String start, String end, IMRequestHandler<T> handler) {
		// A null end is still put into the body as the "end" key.
		JSONObject body = new JSONObject();
		body.put("topic", topic);
		body.put("start", start);
		body.put("end", end);
		post(context, "/im/fetch", body, handler);
	}

	/** 发送消息，应答为服务器保存后的消息（带 muuid、createTime） */
	public static void sendMessage(Context context, ProcPacket packet, IMRequestHandler<IMMessageEntity> handler) {
		// The packet is turned into a JSONObject by fastjson, so the sent fields follow
		// ProcPacket's getters.
		post(context, "/im/send", (JSONObject) JSON.toJSON(packet), handler);
	}
}
