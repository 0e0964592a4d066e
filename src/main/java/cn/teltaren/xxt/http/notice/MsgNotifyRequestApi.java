/*
 * Covers the notice and plan calls. Each request method copies its arguments into a new HashMap,
 * merges ShareData's app info for its own identifier string, and passes the map with a URLHelper
 * address and the callback to the inherited httpRequest. Most calls go to SCHOOL_NOTICE_URL, but
 * the two class and group lookups go to HOMEWORK_URL. Some optional keys are left out instead of
 * being sent: msgSendType when it is negative, and teacherId unless type is 3. One shared instance
 * is created lazily by getInstance.
 */
package cn.teltaren.xxt.http.notice;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.FileAddress;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;

/**
 * 通知统一地址
 */
public class MsgNotifyRequestApi extends BaseNetworkRequestApi {

	private static MsgNotifyRequestApi api;

	private MsgNotifyRequestApi() {
	}

	public static MsgNotifyRequestApi getInstance() {
		// The object is built on the first call and returned as it is afterwards.
		if (api == null) {
			api = new MsgNotifyRequestApi();
		}
		return api;
	}

	/**
	 * 发送通知 代码：100104
	 * 
	 * @param context
	 * @param groups
	 * @param receivers
	 * @param content
	 * @param sign
	 * @param dt
	 * @param important
	 * @param msgSendType
	 * @param images
	 * @param audios
	 * @param callback
	 */
	public void SendMsgNotify(Context context,
			List<RequestGroupBeanForNotify> groups,
			List<RequestReceiverBean> receivers, String content, String sign,
			long dt, int important, int msgSendType, List<Image> images,
			List<Audio> audios, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groups", groups);
		params.put("receivers", receivers);
		params.put("dt", dt);
		params.put("sign", sign);
		params.put("content", content);
		params.put("important", important);
		// A negative msgSendType leaves the key out entirely. For example, -1 sends no
		// msgSendType, while 0 sends 0.
		if (msgSendType >= 0) {
			params.put("msgSendType", msgSendType);
		}
		params.put("images", images);
		params.put("audios", audios);
		// Merged after the caller's fields, so any app-info key with the same name as one of them
		// replaces the caller's value.
		params.putAll(ShareData.getInstance().getAppInfo("100104"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 拉取通知列表 代码：100105
	 * 
	 * @param context
	 * @param dt
	 * @param pullType
	 * @param size
	 * @param type
	 * @param teacherId
	 * @param notiDt
	 * @param callback
	 */
	public void GetMsgNotifyList(Context context, long dt, int pullType,
			int size, int type, String teacherId, String notiDt,
			ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dt", dt);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("type", type);
		// Here notiDt is a String, unlike the long taken by the reply and confirm calls. It is put
		// even when null, because HashMap accepts null values.
		params.put("notiDt", notiDt);
		// teacherId is sent only for type 3. For any other type it is dropped, even when the
		// caller passes one.
		if (type == 3) {
			params.put("teacherId", teacherId);
		}
		params.putAll(ShareData.getInstance().getAppInfo("100105"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 拉取通知阅读回复信息 代码：100106
	 * 
	 * @param context
	 * @param msgId
	 * @param notiDt
	 * @param pullType
	 * @param size
	 * @param dt
	 * @param callback
	 */
	public void GetMsgNotifyReplyList(Context context, int msgId,
			long notiDt, int pullType, int size, long dt,
			ResultCallback callback) {
		// Pages by pullType, size and dt, the same way GetMsgNotifyList does.
		// GetMsgNotifyParentList and getUnConfirmParentList instead page by page number and size.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("notiDt", notiDt);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("dt", dt);
		params.putAll(ShareData.getInstance().getAppInfo("100106"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 拉取通知详细阅读回复信息 代码：100107
	 * 
	 * @param context
	 * @param msgId
	 * @param type
	 * @param notiDt
	 * @param page
	 * @param size
	 * @param callback
	 */
	public void GetMsgNotifyParentList(Context context, int msgId, int type,
			long notiDt, int page, int size,
			ResultCallback callback) {
		// type, page and size are sent as given. Nothing here checks their range, so values such
		// as page 0 go to the server unchanged.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("type", type);
		params.put("notiDt", notiDt);
		params.put("page", page);
		params.put("size", size);
		params.putAll(ShareData.getInstance().getAppInfo("100107"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 确认阅读通知（申请确认函）
	 * 
	 * @param context
	 * @param msgId
	 * @param notiDt
	 * @param callback
	 */
	public void ConfirmMsgNotifyList(Context context, int msgId, long notiDt,
			ResultCallback callback) {
		// Sends only msgId and notiDt plus the app info. The plan version, ConfirmPlanList, builds
		// the same keys under a different identifier string.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("notiDt", notiDt);
		params.putAll(ShareData.getInstance().getAppInfo("100109"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 撤回未发送的通知
	 * 
	 * @param context
	 * @param msgId
	 * @param callback
	 */
	public void CancelWaitToSendMsgNotify(Context context, String msgId,
			ResultCallback callback) {
		// In this method and getMsgNotifyDetailById, msgId is a String, while the confirm and
		// reply calls take an int.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.putAll(ShareData.getInstance().getAppInfo("1001010"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	/**
	 * 根据id获取通知详情
	 * 
	 * @param context
	 * @param msgId
	 * @param notiDt
	 * @param callback
	 */
	public void getMsgNotifyDetailById(Context context, String msgId, Long notiDt,
			ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		// notiDt is a boxed Long, so a caller may pass null and the map then holds a null value
		// for this key.
		params.put("notiDt", notiDt);
		params.putAll(ShareData.getInstance().getAppInfo("1001011"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}
	
	/**
	 * 通过班级id获取班级所在的群组的id
	 * 
	 * @param context
	 * @param classId
	 * @param callback
	 */
	public void getGroupIdByClassId(Context context,String classId, ResultCallback callback) {
		// Goes to HOMEWORK_URL instead of the notice address, as getClassIdByGroupId does with the
		// reverse lookup.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		params.putAll(ShareData.getInstance().getAppInfo("100630"));
		httpRequest.request(context, URLHelper.HOMEWORK_URL, params, callback);
	}
	
	/**
	 * 通过群组的id获取群组所在的的班级的id
	 * 
	 * @param context
	 * @param groupId
	 * @param callback
	 */
	public void getClassIdByGroupId(Context context,String groupId, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", groupId);
		params.putAll(ShareData.getInstance().getAppInfo("100629"));
		httpRequest.request(context, URLHelper.HOMEWORK_URL, params, callback);
	}
	
	// 创建计划的通知
	public void createPlan(Context context, List<FileAddress> fileAddress,
			List<RequestGroupBeanForNotify> groups,
			List<RequestReceiverBean> receivers, String content, String sign,
			int msgSendType, int important, ResultCallback callback) {
		// Carries the same groups, receivers, sign, content and important keys as SendMsgNotify,
		// but has no dt, images or audios. Attachments travel as the fileAddress list instead.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groups", groups);
		params.put("receivers", receivers);
		params.put("sign", sign);
		params.put("content", content);
		params.put("important", important);
		// The same rule as SendMsgNotify applies: a negative msgSendType sends no key.
		if (msgSendType >= 0) {
			params.put("msgSendType", msgSendType);
		}
		params.put("fileAddress", fileAddress);
		params.putAll(ShareData.getInstance().getAppInfo("100110"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	// 获取计划列表
	public void getPlans(Context context, long dt, String notiDt, int type,
			int size, int pullType, ResultCallback callback) {
		// Uses the same paging keys as GetMsgNotifyList, but has no teacherId branch, so type
		// alone is sent.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dt", dt);
		params.put("notiDt", notiDt);
		params.put("pullType", pullType);
		params.put("size", size);
		params.put("type", type);
		params.putAll(ShareData.getInstance().getAppInfo("100111"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	// 获取计划详情
	public void planDetail(Context context, long msgId, int type,
			ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// msgId is a long here, while ConfirmPlanList and getUnConfirmParentList take an int.
		params.put("msgId", msgId);
		params.put("type", type);
		params.putAll(ShareData.getInstance().getAppInfo("100112"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	// 确认计划
	public void ConfirmPlanList(Context context, int msgId, long notiDt,
			ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("notiDt", notiDt);
		params.putAll(ShareData.getInstance().getAppInfo("100113"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	// 未确认计划
	public void getUnConfirmParentList(Context context, int msgId, int type,
			long notiDt, int page, int size, ResultCallback callback) {
		// Builds the same five keys as GetMsgNotifyParentList and differs only in the app-info
		// identifier it merges.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		params.put("type", type);
		params.put("notiDt", notiDt);
		params.put("page", page);
		params.put("size", size);
		params.putAll(ShareData.getInstance().getAppInfo("100114"));
		httpRequest.request(context, URLHelper.SCHOOL_NOTICE_URL, params, callback);
	}

	// 关闭请求
	public void CancelRequest(Context context) {
		httpRequest.cancelRequests(context);
	}
}
