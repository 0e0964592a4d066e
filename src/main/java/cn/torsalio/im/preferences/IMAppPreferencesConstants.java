/*
 * Names the app-wide preferences file and the keys IMAppPreferences stores under. Changing a value
 * leaves data saved under the old key unreachable.
 */
package cn.torsalio.im.preferences;

/**
 *应用配置描述
 */
public interface IMAppPreferencesConstants {
	/** 预存数据的文件名 */
	public final static String TORSALIO_IM_SDK = "torsalio_im_sdk";

	/**
	 * Key for the debug flag used by getDebug and setDebug.
	 */
	public final static String DEBUGSTATUS = "debugstatus";
	/**
	 * Keys for the MQTT service start flag and its stopping flag, both read with a default of
	 * false.
	 */
	public final static String MQTTSERVICE_OPTION = "mqttservice_option";
	public final static String MQTTSERVICE_ISSTOPPING = "mqttservice_isStopping";
	// 账号的域
	public final static String ACCOUNTAREA = "accountArea";
	// 账号的id
	public final static String ACCOUNTID = "accountId";
	// 账号的token
	public final static String ACCOUNTTOKEN = "accountToken";
	// 账号的password
	public final static String ACCOUNTPASSWORD = "accountPassword";

	// 设备的clientId
	public final static String CLIENTID = "clientId";

	// IM服务器 地址
	public final static String IMHOST = "iMHost";

	// IM服务器 端口
	public final static String IMPORT = "iMPort";
	// IM服务器 的接口地址
	public final static String IMAPIHOST = "iMApiHost";

	/** im server configuration **/
	public final static String IMCONFIGURATION = "imConfiguration";

	public final static String MQTTSERVICE_USER_START = "mqttservice_user_start";

	/** 默认的wifi休眠策略 **/
	public final static String WIFI_SLEEP_POLICY_DEFAULT = "wifi_sleep_policy_default";
}
