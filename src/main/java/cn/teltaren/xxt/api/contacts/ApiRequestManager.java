/*
 * One singleton sends several groups of requests. Class, contacts, call and public-account
 * commands go to CONTACTS_URL or CLASSMANAGER_URL through request(url, ...) using a stored
 * context. Security-guard commands go to FOUND_URL through request(context, ...) using the
 * caller's context. Both helpers merge ShareData's common fields for the command with the call's
 * own fields. The stored context is overwritten by getInstance(Context) and by methods that take a
 * Context, and methods without one use whichever was set last. Callbacks added with addCallBack
 * also receive every later result from request(url, ...).
 */
package cn.teltaren.xxt.api.contacts;

import android.content.Context;
import android.text.TextUtils;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.bean.ContactsBean;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.User;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用（CP）相关请求：安全守护的应用、孩子定位设备的绑定信息与绑定。
 */
public class ApiRequestManager extends BaseNetworkRequestApi {

	private static ApiRequestManager manager;

	private ApiRequestManager() {
	}

	public static ApiRequestManager getInstance() {
		if (manager == null) {
			manager = new ApiRequestManager();
		}
		return manager;
	}

	/** 班级、通讯录与点击拨号的请求（调用时不再传 Context，用这里记下的） */
	private Context context;

	/**
	 * Sets the context on the single shared instance and returns it; there is no copy per caller,
	 * so the most recent call decides the context for all context-less requests.
	 */
	public static ApiRequestManager getInstance(Context context) {
		getInstance().context = context;
		return manager;
	}

	/**
	 * Listeners that receive every result from request(url, ...) after they are added; the class
	 * has no way to remove them.
	 */
	private final List<ResultCallback> callBacks = new ArrayList<ResultCallback>();

	private void request(String url, String cmd, Map<String, Object> fields, final ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		// The call's own fields go in after the common ones and replace any common value with the
		// same key.
		params.putAll(fields);
		// With no listeners, the caller's callback is passed straight through. Otherwise a wrapper
		// calls the caller's callback first and then each listener in the order added, with the
		// same result. An exception thrown by the caller's callback stops the listeners from being
		// called.
		httpRequest.request(context, url, params, callBacks.isEmpty() ? callback : new ResultCallback() {
			@Override
			public void onGetResult(String url, String cmd, JSONObject result, int status) throws JSONException {
				callback.onGetResult(url, cmd, result, status);
				// This loop walks the live list, so addCallBack must not be called from inside a
				// result.
				for (ResultCallback other : callBacks) {
					other.onGetResult(url, cmd, result, status);
				}
			}
		});
	}

	/** 100212 短信点数：outsideSchoolSMS、otherOperatorSMS */
	public void requestSmsPointCount(Context context, ResultCallback callback) {
		// Stores the context for this request and for every later request that takes no context.
		this.context = context;
		request(URLHelper.CONTACTS_URL, "100212", new HashMap<String, Object>(), callback);
	}

	/** 100213 班级详情：thumb、teacher、school、intro、members、inClass、notInClass */
	public void requestClassInfo(long classId, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("classId", classId);
		request(URLHelper.CLASSMANAGER_URL, "100213", fields, callback);
	}

	/** 100215 班级成员：items（已激活）、notInItems（未激活） */
	public void requestClassMembers(long classId, ResultCallback callback) {
		// Same command and fields as getClassMembers; the two names are interchangeable.
		getClassMembers(classId, callback);
	}

	public void getClassMembers(long classId, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("classId", classId);
		request(URLHelper.CLASSMANAGER_URL, "100215", fields, callback);
	}

	/** 100211 短信邀请班里未激活的成员 */
	public void inviteClassMembers(long classId, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("classId", classId);
		request(URLHelper.CLASSMANAGER_URL, "100211", fields, callback);
	}

	/** 10021 通讯录（params 带 cmd、type），应答为 gzip 压缩的 ContactsBean JSON */
	public void fetchContactsZip(Map<String, Object> params, int userId, Context context, ResultZipCallback callback) {
		// The caller's map is copied, so it is not changed, and the common fields for 10021 are
		// then added over it. This path goes through postEncryptedZip directly, so listeners are
		// not called and the stored context is left as it is.
		HashMap<String, Object> maps = new HashMap<String, Object>(params);
		maps.putAll(ShareData.getInstance().getAppInfo("10021"));
		httpRequest.postEncryptedZip(URLHelper.CONTACTS_URL, context, maps, callback);
	}

	/** 10021 通讯录，不压缩的应答解析为 ContactsBean 交回 */
	public void fetchContacts(Map<String, Object> params, int userId, Context context, final ContactsCallBack callback) {
		this.context = context;
		request(URLHelper.CONTACTS_URL, "10021", params, new ResultCallback() {
			@Override
			public void onGetResult(String url, String cmd, JSONObject result, int status) {
				// A bean is parsed only when status is 0 and a body is present; any other case
				// passes null.
				ContactsBean bean = status == 0 && result != null
						? FastJsonUtil.parseObject(result.toString(), ContactsBean.class) : null;
				// The command is passed as the tag. The error code is 1 whenever the bean is null,
				// including when parsing returns null, and 0 otherwise.
				callback.onContactsResult(cmd, bean, bean == null ? 1 : 0);
			}
		});
	}

	/** 10022 以选中的联系人建群 */
	public void createGroup(String groupName, List<ContactsInformation> members, ResultCallback callback) {
		// Each selected contact becomes a User holding only its id and type, and the list is sent
		// as addUsers.
		List<User> users = new ArrayList<User>();
		for (ContactsInformation member : members) {
			users.add(new User(member.getId(), member.getType()));
		}
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("groupName", groupName);
		fields.put("addUsers", users);
		request(URLHelper.CONTACTS_URL, "10022", fields, callback);
	}

	/** 10015 本月点击拨号的剩余时长：minutes、used */
	public void queryLeftTime(Context context, ResultCallback callback) {
		this.context = context;
		request(URLHelper.CONTACTS_URL, "10015", new HashMap<String, Object>(), callback);
	}

	/** 10014 由服务器从本机号码 phone 呼叫 ctds（逗号分隔的号码） */
	private void call(Context context, String ctds, String phone, ResultCallback callback) {
		// Every call path, whether single or group, ends here and first replaces the stored
		// context.
		this.context = context;
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("ctds", ctds);
		fields.put("phone", phone);
		request(URLHelper.CONTACTS_URL, "10014", fields, callback);
	}

	/**
	 * requestCtdCall and callCtd are aliases that send the same 10014 request.
	 */
	public void requestCtdCall(Context context, String ctdNumber, String phone, ResultCallback callback) {
		call(context, ctdNumber, phone, callback);
	}

	public void callCtd(Context context, String ctdNumber, String phone, ResultCallback callback) {
		call(context, ctdNumber, phone, callback);
	}

	/** 群呼：各联系人的 CTD 号码，没有时用手机号 */
	public void requestGroupCall(Context context, List<ContactsInformation> contacts, String phone, ResultCallback callback) {
		StringBuilder ctds = new StringBuilder();
		for (ContactsInformation contact : contacts) {
			// A comma is written only between entries; for example, contact ctd "a" followed by a
			// contact with an empty ctd and phone "b" gives "a,b". An empty list sends an empty
			// ctds.
			if (ctds.length() > 0) {
				ctds.append(',');
			}
			// TextUtils.isEmpty treats null and "" alike, so either one falls back to the phone
			// number.
			ctds.append(TextUtils.isEmpty(contact.getCtd()) ? contact.getPhone() : contact.getCtd());
		}
		call(context, ctds.toString(), phone, callback);
	}

	public void callContacts(Context context, List<ContactsInformation> contacts, String phone, ResultCallback callback) {
		requestGroupCall(context, contacts, phone, callback);
	}

	/**
	 * This overload is chosen when the first argument is a Context. It always targets FOUND_URL
	 * with the given context and does not call the registered listeners.
	 */
	private void request(Context context, String cmd, Map<String, Object> fields, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		params.putAll(fields);
		httpRequest.request(context, URLHelper.FOUND_URL, params, callback);
	}

	/** 10099 安全守护分类下的应用 */
	public void requestSecurityGuardApps(Context context, int category, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("category", category);
		request(context, "10099", fields, callback);
	}

	/** 100913 孩子（-1 为当前孩子）定位设备的绑定信息：isBinding、deviceNumber、imei、serviceNumber */
	public void requestSecurityGuardBinding(Context context, int childId, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("childId", childId);
		request(context, "100913", fields, callback);
	}

	/** 100912 绑定定位设备：套餐卡号与 IMEI，type 1 首次绑定、2 修改 */
	public void setSecurityGuardBinding(Context context, int childId, String phone, String imei, int type,
			ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("childId", childId);
		fields.put("phone", phone);
		fields.put("imei", imei);
		fields.put("type", type);
		request(context, "100912", fields, callback);
	}

	/** 10027 公众号类别（dt 为 "0" 取全部） */
	public void requestPublicTypes(String dt, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("dt", dt);
		// dt is sent as the given string; the comment above says "0" asks for all types.
		request(URLHelper.CONTACTS_URL, "10027", fields, callback);
	}

	/** 10028 某一类别的公众号：direction 2 取 dt 之前的，size 条（dt 为 0 取最新） */
	public void requestPublicDetails(String typeId, int direction, int size, long dt, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("typeId", typeId);
		fields.put("direction", direction);
		fields.put("size", size);
		// dt is a long here, unlike the string dt of 10027.
		fields.put("dt", dt);
		request(URLHelper.CONTACTS_URL, "10028", fields, callback);
	}

	/** 10029 关注（flag 1）或取消关注（flag 0）公众号 */
	public void follow(int id, int flag, ResultCallback callback) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("id", id);
		fields.put("flag", flag);
		request(URLHelper.CONTACTS_URL, "10029", fields, callback);
	}

	/** 之后的请求的应答也交给 callback */
	public void addCallBack(ResultCallback callback) {
		// Each addition is kept, so a callback added twice is called twice for every result.
		callBacks.add(callback);
	}
}
