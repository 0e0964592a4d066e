/*
 * Builds the parameter maps for two message calls and hands each map to the inherited httpRequest,
 * together with a URLHelper address and the caller's callback. Callers share one instance, which
 * getInstance creates on first use. CancelRequest passes a Context to httpRequest.cancelRequests.
 * Each request method merges ShareData's app info after its own fields, so a same-named key from
 * that map replaces the value put just before it.
 */
package cn.teltaren.xxt.http.msg;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.xmpp.VoiceBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

/**
 * 消息请求统一地址
 */
public class MsgRequestApi extends BaseNetworkRequestApi {

	private static MsgRequestApi api;

	private MsgRequestApi() {
	}

	public static MsgRequestApi getInstance() {
		// The instance is created only on the first call, and every later call returns that same
		// object.
		if (api == null) {
			api = new MsgRequestApi();
		}
		return api;
	}

	/**
	 * 设置点击消息汇总--更多模块 代码：50006
	 * 
	 * @param context
	 * @param infoType
	 * @param infoId
	 * @param title
	 * @param tagId
	 * @param content
	 * @param url
	 * @param images
	 * @param audios
	 * @param callback
	 */
	public void FavoriteMore(Context context, int infoType, String infoId,
			String title, int tagId, String content, String url,
			List<Image> images, List<Audio> audios, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("infoType", infoType);
		params.put("infoId", infoId);
		params.put("title", title);
		params.put("tagId", tagId);
		params.put("content", content);
		params.put("images", images);
		params.put("audios", audios);
		params.put("url", url);
		// This merge runs last, so an app-info key that matches a name above, such as "url", would
		// overwrite the caller's value.
		params.putAll(ShareData.getInstance().getAppInfo("50006"));
		httpRequest.request(context, URLHelper.BASEDATA_URL, params, callback);
	}

	/**
	 * 聊天 通讯录 10 0131
	 */
	public void chat(Context context, MessageRecordBean messageRecord,
			ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("imSession", messageRecord.getSessionId());
		// The stored sender JSON is parsed back into a FriendBean, so the map holds an object
		// instead of a raw string.
		FriendBean sender = JSON.parseObject(messageRecord.getSenderJson(),
				FriendBean.class);
		params.put("sender", sender);
		String type = messageRecord.getType();
		params.put("messageType", type);
		// getSessionType() and getType() must be non-null, because equals is called on them. Only
		// "gChat" sessions add a group parsed from the group JSON.
		if (messageRecord.getSessionType().equals("gChat")) {
			GroupBean group = JSON.parseObject(messageRecord.getGroupJson(),
					GroupBean.class);
			params.put("group", group);
		}
		// At most one content key is added, chosen by type. "txt" sends the content string as it
		// is, while "img" and "voice" parse the content JSON into beans. Any other type adds no
		// content key.
		if (type.equals("txt")) {
			params.put("txt", messageRecord.getContent());
		} else if (type.equals("img")) {
			ImageBean img = JSON
					.parseObject(messageRecord.getContent(), ImageBean.class);
			params.put("img", img);
		} else if (type.equals("voice")) {
			VoiceBean voice = JSON.parseObject(messageRecord.getContent(),
					VoiceBean.class);
			params.put("voice", voice);
		}
		params.putAll(ShareData.getInstance().getAppInfo("100131"));
		httpRequest.request(context, URLHelper.MSG_URL, params, callback);
	}

	// 关闭请求
	public void CancelRequest(Context context) {
		httpRequest.cancelRequests(context);
	}
}
