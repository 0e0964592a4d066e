/*
 * Sends contacts, group and class-management requests: each method builds a HashMap from the app
 * information ShareData returns for a command code plus its own fields and posts it with the
 * inherited httpRequest. Most targets are CONTACTS_URL, but some commands go to CLASSMANAGER_URL,
 * HOMEWORK_URL, LOGIN_URL or HOME_URL. contactsMobile2 alone uses postEncryptedZip with a
 * ResultZipCallback instead of request. The class is a lazily created singleton, and there is no
 * shared helper, so the order in which app info and fields are merged differs between methods.
 */
package cn.teltaren.xxt.http.contacts;

import android.content.Context;

import app.http.ResultCallback;
import app.http.ResultZipCallback;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.User;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactsRequestApi extends BaseNetworkRequestApi {
	/**
	 * Holds the single instance handed out by getInstance; null until the first call.
	 */
	private static ContactsRequestApi api;

	private ContactsRequestApi() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ContactsRequestApi getInstance() {
		if (api == null) {
			api = new ContactsRequestApi();
		}
		return api;
	}

	/**
	 * 取消请求
	 * 
	 * @param context
	 */
	public void CancelRequest(Context context) {
		// Delegates to the inherited httpRequest, which cancels the requests tied to this context.
		httpRequest.cancelRequests(context);
	}

	/**
	 * 邀请好友
	 * 
	 * @param context
	 * @param groupId
	 *            组Id
	 * @param callback
	 * @return 始终返回1
	 */
	public int addFriends(Context context, String groupId,
			ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// App info is merged before the method's fields, so a field whose key also appears in the
		// app info keeps the value put here; most methods below follow this order.
		maps.putAll(ShareData.getInstance().getAppInfo("10026"));
		maps.put("groupId", groupId);
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
		// The return value is fixed and set right after request is called, so it says nothing
		// about the response; callers must rely on the callback for the result.
		return 1;
	}

	/***
	 * 通讯录数据
	 * 
	 * @param context
	 * @param type
	 *            人员类型
	 * @param zipCallback
	 */
	public void contactsMobile2(Context context, int type,
			ResultZipCallback zipCallback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// Here "cmd" is put before the app info is merged, so any key that getAppInfo also
		// returns, "cmd" included, ends up with the app-info value.
		maps.put("cmd", "10021");
		maps.put("type", type);
		maps.putAll(ShareData.getInstance().getAppInfo("10021"));
		// postEncryptedZip takes the URL before the context, the reverse of request, and reports
		// to the zip callback.
		httpRequest.postEncryptedZip(URLHelper.CONTACTS_URL, context, maps, zipCallback);
	}

	/**
	 * 退出组
	 * 
	 * @param context
	 * @param groupId
	 * @param callback
	 */
	public void exitGroup(Context context, String groupId, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("10024"));
		maps.put("groupId", groupId);
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
	}

	/**
	 * 获取班级管理提交的审核中和被拒绝的请求用于通讯录显示红点提示
	 * @param context
	 * @param classId
	 * 			班级主键id
	 * @param type
	 * 			获取类型（0：获取审核中的，
	 * 					1：获取被拒绝的）
	 * @param callback
	 */
	public void getClassManagerApplication(Context context, String classId,
			int type, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100228"));
		maps.put("classId", classId);
		maps.put("type", type);
		// This command is sent to the class-manager endpoint, not CONTACTS_URL.
		httpRequest.request(context, URLHelper.CLASSMANAGER_URL, maps, callback);
	}

	/**
	 * 通讯录获取学生or老师详情信息
	 * @param context
	 * @param userId
	 * 			学生或老师ID
	 * @param userType
	 * 			用户类型(学生studeny，老师teacher)
	 * @param callback
	 */
	public void getContactsDetailsInformation(Context context, String userId,
			String userType, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100626"));
		maps.put("userId", userId);
		maps.put("userType", userType);
		// Contact details are fetched from the homework endpoint.
		httpRequest.request(context, URLHelper.HOMEWORK_URL, maps, callback);
	}
	
	/**
	 * 获取班级二维码
	 * @param context
	 * @param classId
	 * 			班级主键Id
	 * @param callback
	 */
	public void getJxClassQrCode(Context context, long classId, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100218"));
		maps.put("classId", classId);
		// The class QR code comes from the login endpoint.
		httpRequest.request(context, URLHelper.LOGIN_URL, maps, callback);
	}

	/**
	 * 发送邀请
	 * 
	 * @param context
	 * @param inviteUser
	 *            被邀请的用户Id
	 * @param callback
	 */
	public void inviteUser(Context context, long inviteUser, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100221"));
		maps.put("inviteUser", inviteUser);
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
	}

	/**
	 * 是否开通过通讯录定位，校讯通超级管理员权限
	 * @param context
	 * @param callback
	 */
	public void isOPenKidWhere(Context context, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100229"));
		// Sends only the app info for the command, with no extra fields.
		httpRequest.request(context, URLHelper.CLASSMANAGER_URL, maps, callback);
	}

	/**
	 * 编辑组
	 * 
	 * @param context
	 * @param groupId
	 * @param groupName
	 * @param delUsers
	 * @param addUsers
	 * @param callback
	 */
	public void modifyGroup(Context context, String groupId, String groupName,
			List<ContactsInformation> delUsers,
			List<ContactsInformation> addUsers, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("groupId", groupId);
		maps.put("groupName", groupName);
		// Each contact is reduced to a User built from its id and type; a null list still sends an
		// empty list, so both delUsers and addUsers are always present. For example, delUsers null
		// with two contacts to add sends delUsers as [] and addUsers with two User entries.
		List<User> listDelUsers = new ArrayList<User>();
		if (delUsers != null) {
			ContactsInformation contactsInformation;
			for (Iterator<ContactsInformation> iterator = delUsers.iterator(); iterator
					.hasNext();) {
				contactsInformation = iterator.next();
				listDelUsers.add(new User(contactsInformation.getId(),
						contactsInformation.getType()));
			}
		}
		maps.put("delUsers", listDelUsers);
		// Additions are converted the same way as removals.
		List<User> listAddUsers = new ArrayList<User>();
		if (addUsers != null) {
			ContactsInformation contactsInformation;
			for (Iterator<ContactsInformation> iterator = addUsers.iterator(); iterator
					.hasNext();) {
				contactsInformation = iterator.next();
				listAddUsers.add(new User(contactsInformation.getId(),
						contactsInformation.getType()));
			}
		}
		maps.put("addUsers", listAddUsers);
		// Merged after the fields, so here the app info replaces groupId, groupName, delUsers or
		// addUsers if it carries the same key, the reverse of most methods in this class.
		maps.putAll(ShareData.getInstance().getAppInfo("10023"));
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
	}

	/**
	 * 提醒家长转换班级身份
	 * @param context
	 * @param classId
	 * 			班级主键id
	 * @param familyIds
	 * @param callback
	 */
	public void remindConvertClass(Context context, String classId,
			List<String> familyIds, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100728"));
		// The familyIds list is put as given; a null list becomes a null map value.
		maps.put("familyIds", familyIds);
		maps.put("classId", classId);
		// Class-conversion reminders, service pushes and group shares are all sent to HOME_URL.
		httpRequest.request(context, URLHelper.HOME_URL, maps, callback);
	}
	
	/**
	 * 推送粉笔服务消息
	 * @param context
	 * @param classId
	 * @param callback
	 */
	public void remindServicePush(Context context, String classId, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100729"));
		maps.put("classId", classId);
		httpRequest.request(context, URLHelper.HOME_URL, maps, callback);
	}
	
	/**
	 * 分享内容到组
	 * @param context
	 * @param content
	 * @param title
	 * @param url
	 * @param isShareToGroup
	 * @param fromType
	 * 			来源 班级微课（1）结束测试(2)
	 * @param callback
	 */
	public void shareToGroup(Context context, String content, String title,
			String url, int isShareToGroup, int fromType, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100730"));
		maps.put("content", content);
		maps.put("title", title);
		maps.put("url", url);
		maps.put("fromType", fromType);
		maps.put("isShareToGroup", isShareToGroup);
		httpRequest.request(context, URLHelper.HOME_URL, maps, callback);
	}
	
	/**
	 * 修改组内成员名片
	 *
	 * @param context
	 * @param classId
	 * @param groupId
	 * 			组ID
	 * @param groupCard
	 * 			组内成员名称
	 * @param callback
	 */
	public void updateGroupCard(Context context, String classId, String groupId, String groupCard, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100226"));
		maps.put("classId", classId);
		maps.put("groupId", groupId);
		maps.put("groupCard", groupCard);
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
	}
	
	/**
	 * 修改组内介绍
	 * @param context
	 * @param classId
	 * 			班级Id
	 * @param groupId
	 * 			组ID
	 * @param content
	 * 			组介绍内容
	 * @param callback
	 */
	public void updateGroupIntro(Context context, String classId, String groupId, String content, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("100227"));
		maps.put("classId", classId);
		maps.put("groupId", groupId);
		maps.put("content", content);
		httpRequest.request(context, URLHelper.CONTACTS_URL, maps, callback);
	}
}
