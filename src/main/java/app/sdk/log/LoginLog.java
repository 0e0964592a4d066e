/*
 * Collects the fields of one login attempt, as strings plus one JSON array, and turns them into a
 * JSONObject. Fields start as null and are filled only by setters, which store the reference they
 * receive without checking or copying it. toJson reads every field at call time into a fresh
 * object. A log can therefore be filled in any order and converted more than once, and each
 * conversion reflects the fields as they stand then.
 */
package app.sdk.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次一键登录的日志：结果码、耗时、网络与设备信息、异常堆栈等；
 * {@link #toJson()} 以字段名为键，未设置的字段不出现。
 */
public class LoginLog {

	/**
	 * Values such as times and counts are held as strings, so the JSON values are strings and
	 * nothing checks that they are numeric.
	 */
	private String appId;
	private String traceId;
	private String sdkVersion;
	private String clientType;
	private String timeOut;
	private String startTime;
	private String endTime;
	private String costTime;
	private String requestType;
	private String resultCode;
	private String interfaceType;
	private String interfaceCode;
	private String interfaceElapsed;
	private String authType;
	/**
	 * The only non-string field; it is put as a nested JSON array, not as text. Because the setter
	 * keeps the reference, entries added to the array after setting still appear in the next
	 * toJson.
	 */
	private JSONArray exceptionStackTrace;
	private String operatorType;
	private String networkType;
	private String simCount;
	private String imsiState;
	private String appInfo;
	private String appExtraInfo;
	private String networkClass;
	private String deviceInfo;
	private String systemInfo;
	private String deviceState;
	private String isHook;
	private String operationLog;
	private String cacheOperationLog;
	private String phoneStatePermission;
	private String spAid;
	private String operatorDetail;

	/**
	 * Setters overwrite without checks, so setting the same field twice keeps only the last value.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public void setInterfaceCode(String interfaceCode) {
		this.interfaceCode = interfaceCode;
	}

	public void setInterfaceElapsed(String interfaceElapsed) {
		this.interfaceElapsed = interfaceElapsed;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setExceptionStackTrace(JSONArray exceptionStackTrace) {
		this.exceptionStackTrace = exceptionStackTrace;
	}

	public void setOperatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setSimCount(String simCount) {
		this.simCount = simCount;
	}

	public void setImsiState(String imsiState) {
		this.imsiState = imsiState;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setAppExtraInfo(String appExtraInfo) {
		this.appExtraInfo = appExtraInfo;
	}

	public void setNetworkClass(String networkClass) {
		this.networkClass = networkClass;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setSystemInfo(String systemInfo) {
		this.systemInfo = systemInfo;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public void setIsHook(String isHook) {
		this.isHook = isHook;
	}

	public void setOperationLog(String operationLog) {
		this.operationLog = operationLog;
	}

	public void setCacheOperationLog(String cacheOperationLog) {
		this.cacheOperationLog = cacheOperationLog;
	}

	public void setPhoneStatePermission(String phoneStatePermission) {
		this.phoneStatePermission = phoneStatePermission;
	}

	public void setSpAid(String spAid) {
		this.spAid = spAid;
	}

	public void setOperatorDetail(String operatorDetail) {
		this.operatorDetail = operatorDetail;
	}

	public JSONObject toJson() {
		// A new object is built per call, so a JSON returned earlier does not change when fields
		// are set later.
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key instead of storing null. That is
			// how fields never set, or set back to null, are left out of the result.
			json.put("appId", appId);
			json.put("traceId", traceId);
			json.put("sdkVersion", sdkVersion);
			json.put("clientType", clientType);
			json.put("timeOut", timeOut);
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			json.put("costTime", costTime);
			json.put("requestType", requestType);
			json.put("resultCode", resultCode);
			json.put("interfaceType", interfaceType);
			json.put("interfaceCode", interfaceCode);
			json.put("interfaceElapsed", interfaceElapsed);
			json.put("authType", authType);
			json.put("exceptionStackTrace", exceptionStackTrace);
			json.put("operatorType", operatorType);
			json.put("networkType", networkType);
			json.put("simCount", simCount);
			json.put("imsiState", imsiState);
			json.put("appInfo", appInfo);
			json.put("appExtraInfo", appExtraInfo);
			json.put("networkClass", networkClass);
			json.put("deviceInfo", deviceInfo);
			json.put("systemInfo", systemInfo);
			json.put("deviceState", deviceState);
			json.put("isHook", isHook);
			json.put("operationLog", operationLog);
			json.put("cacheOperationLog", cacheOperationLog);
			json.put("phoneStatePermission", phoneStatePermission);
			json.put("spAid", spAid);
			// Each key is spelled exactly like its field; changing a key string here changes the
			// output key.
			json.put("operatorDetail", operatorDetail);
		} catch (JSONException e) {
			// put only throws for non-finite numbers, which these fields never hold.
			e.printStackTrace();
		}
		return json;
	}
}
