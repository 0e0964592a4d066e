/*
 * Builds the parameter maps for account, login and profile requests and sends each one through the
 * inherited httpRequest. Most calls go to URLHelper.LOGIN_URL, and results reach the caller only
 * through the ResultCallback. Most request methods start from a fresh HashMap, merge in
 * ShareData.getAppInfo for their command code, add their own fields and send. Several helpers put
 * only a "cmd" entry and leave the merge to loginMobile. mainLogin and loginRegistration run their
 * secrets through PasswordEncryptor.encrypt. If encryption throws, the stack trace is printed,
 * that field is left out, and the request is still sent.
 */
package cn.teltaren.xxt.http.login;

import android.content.Context;

import app.core.lib.common.screen.AppVersionUtil;
import app.http.ResultCallback;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A singleton that is created on the first getInstance call. The private constructor keeps other
 * classes from making their own instances.
 */
public class LoginRequestApi extends BaseNetworkRequestApi {

	private static LoginRequestApi api;

	private LoginRequestApi() {

	}

	public static LoginRequestApi getInstance() {
		if (api == null) {
			api = new LoginRequestApi();
		}
		return api;
	}

	/**
	 * Cancels the pending requests tied to mContext on the httpRequest inherited from
	 * BaseNetworkRequestApi.
	 */
	public void CancelRequest(Context mContext) {
		httpRequest.cancelRequests(mContext);
	}

	/**
	 * 主登陆接口
	 * 
	 * @param loginType
	 *            2:密码登录, 1:验证码登录
	 * @param userName
	 *            :登陆名
	 * @param userPass
	 *            :密码
	 * @param authCode
	 *            :验证码
	 * @param callback
	 */
	public void mainLogin(Context mContext, int loginType, String userName, String userPass, String authCode, ResultCallback callback) {
		// The username is encrypted for every loginType. If encrypt throws, no "username" key is
		// sent, but the request still goes out.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("username", PasswordEncryptor.encrypt(userName));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Any loginType other than 1 or 2 leaves this null, so "cmd" is sent as null and
		// getAppInfo receives the string "null".
		String cmd = null;
		// loginType 2 sends cmd 10001 with the encrypted password, and loginType 1 sends cmd
		// 100019 with the authCode instead, so at most one of the two secrets is included.
		if (loginType == 2) {
			cmd = "10001";
			try {
				params.put("password", PasswordEncryptor.encrypt(userPass));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (loginType == 1) {
			cmd = "100019";
			try {
				// The verification code is sent encrypted under "authCode".
				params.put("authCode", PasswordEncryptor.encrypt(authCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		params.put("cmd", cmd);
		// cmd is read back from the map so the app-info block matches the command just chosen.
		// Because putAll runs after the cmd put, an app-info entry with the same key would replace
		// it.
		params.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
		// The device token is put last, so it replaces any "token" entry that getAppInfo supplied.
		params.put("token", AppVersionUtil.getDeviceToken(mContext));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}
	
	/**
	 * @param mContext
	 * @param phone
	 * @param student
	 * @param classId
	 * @param businessCode
	 * @param authCode
	 * @param callback
	 */
	public void openbusyniess(Context mContext,String phone, String student, String classId, String businessCode, String authCode, ResultCallback callback){
		// Unlike the loginMobile helpers, this method merges app info itself and does so before
		// the caller fields, so phone, student and the rest override any app-info entries with the
		// same names. loginMobile3 then sends the map without adding anything.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", "100012");
		map.putAll(ShareData.getInstance().getAppInfo(String.valueOf(map.get("cmd"))));
		map.put("phone", phone);
		map.put("student", student);
		map.put("classId", classId);
		map.put("businessCode", businessCode);
		map.put("authCode", authCode);
		loginMobile3(mContext, map, callback);
		
	}

	/**
	 * 点击短信模板
	 * 
	 * @param mContext
	 * @param student
	 * @param classId
	 * @param businessCode
	 * @param callback
	 */
	public void msmTemplet(Context mContext, String student, String classId, String businessCode, ResultCallback callback) {
		// Only cmd 100011 is set here and loginMobile adds the matching app info. Because
		// loginMobile merges requestParams second, these fields win over app-info keys with the
		// same names.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("student", student);
		map.put("classId", classId);
		map.put("businessCode", businessCode);
		map.put("cmd", "100011");
		loginMobile(mContext, map, callback);
	}

	/**
	 * 注销接口
	 * 
	 * @param mContext
	 * @param phone
	 * @param schoolId
	 * @param stuSequence
	 * @param student
	 * @param callback
	 */
	public void logout(Context mContext, String phone, int schoolId, String stuSequence, String student, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("student", student);
		params.put("schoolId", schoolId);
		params.put("stuSequence", stuSequence);
		params.put("phone", phone);
		// The app info is merged after the four fields above, so an app-info key with the same
		// name as one of them would replace it.
		params.putAll(ShareData.getInstance().getAppInfo("100011"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 获取商业用户列表接口
	 * 
	 * @param mContext
	 * @param callback
	 */
	public void getOpenBusinessUrl(Context mContext, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends only the app-info block for 100035 and carries no caller fields.
		params.putAll(ShareData.getInstance().getAppInfo("100035"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 获取敏感词
	 * 
	 * @param mContext
	 * @param callback
	 */
	public void getSensitiveWords(Context mContext, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100020"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 修改手机号,验证验证码
	 * 
	 * @param mContext
	 * @param changePhone
	 * @param authCode
	 * @param callback
	 */
	public void updatePhone(Context mContext, String changePhone, String authCode, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("changePhone", changePhone);
		params.put("authCode", authCode);
		// The merge happens after changePhone and authCode are put, so same-named app-info keys
		// take precedence. The authCode is sent as given, without encryption.
		params.putAll(ShareData.getInstance().getAppInfo("100017"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 账号注册,修改
	 * 
	 * @param mContext
	 * @param authCode
	 * @param password
	 * @param newPassword
	 * @param account
	 * @param accountType
	 * @param type
	 * @param isFreeUser
	 * @param accountId
	 * @param callback
	 */
	public void loginRegistration(Context mContext, String authCode, String password, String newPassword, String account, int accountType, int type, int isFreeUser, int accountId, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Here the app info is merged first, so every field put below takes precedence over an
		// app-info entry with the same key.
		params.putAll(ShareData.getInstance().getAppInfo("10004"));
		Role role = BaseApplication.getRole();
		// account, accountType and accountId are sent only when BaseApplication has no role, or
		// when the role has userId 112 and level 0. In every other case the request carries none
		// of these three fields.
		if (role == null || (role.getUserId() == 112 && role.getLevel() == 0)) {
			params.put("account", account);
			params.put("accountType", accountType);
			params.put("accountId", accountId);
		}
		params.put("authCode", authCode);
		// Both passwords share one try block. If encrypting oldPassword throws, newPassword is
		// skipped too. If only the second call throws, oldPassword is still sent.
		try {
			params.put("oldPassword", PasswordEncryptor.encrypt(password));
			params.put("newPassword", PasswordEncryptor.encrypt(newPassword));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("type", type);
		params.put("isFreeUser", isFreeUser);
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 通用loginMobile http接口
	 * 
	 * @param mContext
	 * @param requestParams
	 * @param callback
	 */
	public void loginMobile(Context mContext, Map<String, Object> requestParams, ResultCallback callback) {
		// The app-info block is built from the cmd in requestParams, then requestParams is laid
		// over it, so caller entries win on key clashes. A map without "cmd" produces
		// getAppInfo("null") through String.valueOf.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(String.valueOf(requestParams.get("cmd"))));
		if (requestParams != null) {
			params.putAll(requestParams);
		}
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}
	
	/**
	 * Sends the caller's map to LOGIN_URL as it is, so the caller must already have merged any app
	 * info, as openbusyniess does.
	 */
	public void loginMobile3(Context mContext, Map<String, Object> requestParams, ResultCallback callback) {
		httpRequest.request(mContext, URLHelper.LOGIN_URL, requestParams, callback);
	}

	/**
	 * 查找信息
	 * 
	 * @param mContext
	 * @param name
	 * @param joinId
	 * @param type
	 * @param replyId
	 * @param areaAbb
	 * @param callback
	 */
	public void findData(Context mContext, String name, int joinId, int type, String replyId, String areaAbb, ResultCallback callback) {
		// Delegates to loginMobile with cmd 10008. A null name, replyId or areaAbb is put as a
		// null value, and its encoding is left to httpRequest.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10008");
		params.put("joinId", joinId);
		params.put("name", name);
		params.put("type", type);
		params.put("replyId", replyId);
		params.put("areaAbb", areaAbb);
		loginMobile(mContext, params, callback);
	}

	/**
	 * 消息提醒开关接口
	 * 
	 * @param mContext
	 * @param isSwitch
	 *            true:1 / false:0
	 * @param callback
	 */
	public void loginMsgNoticeSwitch(Context mContext, boolean isSwitch, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The boolean is sent as the integer 1 or 0 under "open".
		if (isSwitch) {
			params.put("open", 1);
		} else {
			params.put("open", 0);
		}
		params.put("cmd", "10006");
		loginMobile(mContext, params, callback);
	}

	/**
	 * 修改头像
	 * 
	 * @param mContext
	 * @param original
	 * @param thumb
	 * @param signature
	 * @param callback
	 */
	public void loginUserMaterialsModify(Context mContext, String original, String thumb, String signature, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null signature is sent as an empty string rather than a null value.
		if (signature == null) {
			params.put("signature", "");
		} else {
			params.put("signature", signature);
		}
		params.put("original", original);
		params.put("thumb", original);
		params.put("cmd", "10007");
		loginMobile(mContext, params, callback);
	}

	/**
	 * 退出登录
	 * 
	 * @param mContext
	 * @param callback
	 */
	public void exitSign(Context mContext, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Carries nothing beyond cmd 10005 and the app info that loginMobile merges in.
		params.put("cmd", "10005");
		loginMobile(mContext, params, callback);
	}

	/**
	 * 一键登录
	 * 
	 * @param mContext
	 * @param uniqueSign
	 * @param callback
	 */
	public void oneKeyLogin(Context mContext, String uniqueSign, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10001");
		// Uses the same cmd 10001 as password login in mainLogin, but sends uniToken instead of
		// credentials and adds no device token.
		params.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
		try {
			params.put("uniToken", uniqueSign);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		httpRequest.request(mContext, URLHelper.LOGIN_URL, params, callback);
	}

	/**
	 * 扫码登陆
	 * 
	 * @param mContext
	 * @param uuid
	 * @param actionType
	 * @param callback
	 */
	public void scanCodeLogin(Context mContext, String uuid, int actionType, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Posts to SCAN_LOGIN_MOBILE instead of LOGIN_URL. uuid and actionType are put after the
		// app info, so they take precedence over it.
		map.putAll(ShareData.getInstance().getAppInfo("101000"));
		map.put("uuid", uuid);
		map.put("actionType", actionType);
		httpRequest.request(mContext, URLHelper.SCAN_LOGIN_MOBILE, map, callback);
	}
	
	
	
	
	public void updateUserInfo(Context mContext, long schoolId,long classId, long gradeId,String stuName,String stuNumber,String stuICCard,String relationShip,ResultCallback callback) {
		//stuNumber是学号，stuICCard学生卡号
		HashMap<String, Object> map = new HashMap<String, Object>();
		// cmd is put before the app-info merge, so a "cmd" key returned by getAppInfo("100027")
		// would replace it.
		map.put("cmd", "100027");
		map.putAll(ShareData.getInstance().getAppInfo("100027"));
		map.put("classId", classId);
		map.put("gradeId", gradeId);
	    map.put("stuName", stuName);
	    map.put("schoolId", schoolId);
	    map.put("stuNumber", stuNumber);
	    map.put("relationShip", relationShip);
	    // stuICCard is sent under the key "studentICCardNum", not under its parameter name.
	    map.put("studentICCardNum",stuICCard);
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}
	
	/**
	 * 是否显示注销
	 * 
	 * @param mContext
	 * @param callback
	 */
	public void isShowLogout(Context mContext, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends only the app-info block for 100013.
		map.putAll(ShareData.getInstance().getAppInfo("100013"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}

	/**
	 * 检查用户账户是否被删除
	 * 
	 * @param mContext
	 * @param userId
	 * @param userType
	 * @param callback
	 */
	public void checkUserIsDelete(Context mContext, String userId, int userType, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("userType", userType);
		// The app info is merged after userId and userType, so same-named app-info keys would
		// replace them.
		map.putAll(ShareData.getInstance().getAppInfo("100033"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}

	/**
	 * 家校之间修改手机号
	 * 
	 * @param mContext
	 * @param callback
	 */
	public void isChangePhonePermission(Context mContext, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(ShareData.getInstance().getAppInfo("100018"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}

	/**
	 * Like isChangePhonePermission and getUserTransSchoolInfo, this sends only the app-info block
	 * for its own command code.
	 */
	public void getUserInfo(Context mContext, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(ShareData.getInstance().getAppInfo("100026"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}

	public void getUserTransSchoolInfo(Context mContext, ResultCallback callback) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(ShareData.getInstance().getAppInfo("100028"));
		httpRequest.request(mContext, URLHelper.LOGIN_URL, map, callback);
	}
	
	public void registerIM(Context mContext, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100727"));
		// The only request in this class that goes to HOME_URL instead of the login or scan
		// endpoints.
		httpRequest.request(mContext, URLHelper.HOME_URL, params, callback);
	}

}
