/*
 * Holds app-wide SDK settings in one private SharedPreferences file named by TORSALIO_IM_SDK.
 * These cover debug and MQTT service flags, the client id, the account's area, id, token and
 * password, IM host, port and API host, the IMConfiguration as JSON, and a saved Wi-Fi sleep
 * policy. Each getter and setter pairs one key from IMAppPreferencesConstants with the typed
 * helpers inherited from IMSharedPreferencesImpl, which reach the file through getPreferences. The
 * account id stored here selects the per-account file used by IMAccountPreferences.
 */
package cn.torsalio.im.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.utils.IMLogUtils;

import com.alibaba.fastjson.JSON;

public class IMAppPreferences extends IMSharedPreferencesImpl implements
		IMAppPreferencesConstants {

	private static IMAppPreferences instance = null;
	/**
	 * Static, so it is shared by all instances. Because the constructor is public, each new
	 * instance reopens the file and replaces this field for the singleton too.
	 */
	private static SharedPreferences preferences = null;

	private static String getTAG() {
		return IMAppPreferences.class.getSimpleName();
	}

	public IMAppPreferences(Context context) {
		preferences = context.getSharedPreferences(
				IMAppPreferencesConstants.TORSALIO_IM_SDK, Context.MODE_PRIVATE);
	}

	/**
	 * Lazily creates one instance under the class lock; the context passed on later calls is not
	 * used.
	 */
	public static IMAppPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (IMAppPreferences.class) {
				if (instance == null) {
					instance = new IMAppPreferences(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 清空全部数据
	 */
	public void clealAllData() {
		super.clearAllData();
	}

	@Override
	SharedPreferences getPreferences() {
		// Returns the file opened in the constructor; unlike IMAccountPreferences, it is not
		// reopened on each call.
		return preferences;
	}

	/**
	 * get debug status.
	 */
	public boolean getDebug() {
		return getBooleanConfig(IMAppPreferencesConstants.DEBUGSTATUS, false);
	}

	/**
	 * set debug status.
	 */
	public void setDebug(boolean isDebug) {
		setBooleanConfig(IMAppPreferencesConstants.DEBUGSTATUS, isDebug);
	}

	/**
	 * mqttservice option
	 */
	public void setMqttServiceStart (boolean option){
		setBooleanConfig(IMAppPreferencesConstants.MQTTSERVICE_OPTION,option);
	}

	/**
	 * mqttservice option
	 */
	public boolean getMqttServiceStart (){
		// False when the flag was never saved.
		return getBooleanConfig(IMAppPreferencesConstants.MQTTSERVICE_OPTION,false);
	}

	/**
	 * mqtt is stopping
	 */
	public void setMqttServiceIsStopping(boolean isStopping){
		setBooleanConfig(IMAppPreferencesConstants.MQTTSERVICE_ISSTOPPING,isStopping);
	}
	/**
	 * mqtt is stopping
	 */
	public boolean getMqttServiceIsStopping(){
		return getBooleanConfig(IMAppPreferencesConstants.MQTTSERVICE_ISSTOPPING,false);
	}

	/**
	 * 获取clientid
	 */
	public String getClientId() {
		String clientId = getStringConfig(IMAppPreferencesConstants.CLIENTID, "");
		// Logs the client id at debug level on every read.
		IMLogUtils.d(getTAG(), "*******getClientId clientId=" + clientId);
		return clientId;
	}

	/**
	 * set client id.
	 */
	public void setClientId(String clientid) {
		IMLogUtils.d(getTAG(), "*******setClientId() clientId=" + clientid);
		setStringConfig(IMAppPreferencesConstants.CLIENTID, clientid);
	}

	/**
	 * 用户登录的账号所在的域
	 */
	public String getAccountArea(){
		return getStringConfig(IMAppPreferencesConstants.ACCOUNTAREA, "");
	}

	public void setAccountArea(String area){
		setStringConfig(IMAppPreferencesConstants.ACCOUNTAREA, area);
	}

	/**
	 * 获取AccountId.
	 */
	public String getAccountId() {
		// IMAccountPreferences reads this on each access to name its per-account file.
		return getStringConfig(IMAppPreferencesConstants.ACCOUNTID, "");
	}

	/**
	 * set account id
	 */
	public void setAccountId(String accountId) {
		setStringConfig(IMAppPreferencesConstants.ACCOUNTID, accountId);
	}

	/**
	 * 获取AccountToken.
	 */
	public String getAccountToken() {
		return getStringConfig(IMAppPreferencesConstants.ACCOUNTTOKEN, "");
	}

	/**
	 * set account token
	 */
	public void setAccountToken(String accountToken) {
		setStringConfig(IMAppPreferencesConstants.ACCOUNTTOKEN, accountToken);
	}

	/**
	 * get AccountPassword
	 */
	public String getAccountPassword() {
		return getStringConfig(IMAppPreferencesConstants.ACCOUNTPASSWORD, "");
	}

	public void setAccountPassword(String password) {
		setStringConfig(IMAppPreferencesConstants.ACCOUNTPASSWORD, password);
	}

	/**
	 * 获取IMHost.
	 */
	public String getIMHost() {
		return getStringConfig(IMAppPreferencesConstants.IMHOST, "");
	}

	/**
	 * set im host
	 */
	public void setIMHost(String imHost) {
		setStringConfig(IMAppPreferencesConstants.IMHOST, imHost);
	}

	/**
	 * 获取IMPort.
	 */
	public int getIMPort() {
		// 0 when no port was saved.
		return getIntConfig(IMAppPreferencesConstants.IMPORT, 0);
	}

	/**
	 * set im port.
	 */
	public void setIMPort(int imPort) {
		setIntConfig(IMAppPreferencesConstants.IMPORT, imPort);
	}

	/**
	 * get im api host
	 */
	public String getIMApiHost() {
		return getStringConfig(IMAppPreferencesConstants.IMAPIHOST, "");
	}

	/**
	 * set im api host
	 */
	public void setIMApiHost(String apiHost) {
		setStringConfig(IMAppPreferencesConstants.IMAPIHOST, apiHost);
	}

	/**
	 * 获取im的配置
	 */
	public IMConfiguration getIMConfiguration() {
		// A new IMConfiguration is parsed from the stored JSON on each call, so changes to the
		// returned object are not kept until setIMConfiguration writes them back.
		return JSON.parseObject(
				getStringConfig(IMAppPreferencesConstants.IMCONFIGURATION, ""),
				IMConfiguration.class);
	}

	/**
	 * 设置im的配置
	 */
	public void setIMConfiguration(IMConfiguration configuration) {
		setStringConfig(IMAppPreferencesConstants.IMCONFIGURATION,
				JSON.toJSONString(configuration));
	}

	/**
	 * 获取保存的默认wifi休眠策略
	 */
	public int getWifiSleepPolicyDefault() {
		// Defaults to Android's WIFI_SLEEP_POLICY_NEVER when no policy was saved.
		return getIntConfig(WIFI_SLEEP_POLICY_DEFAULT,
				Settings.System.WIFI_SLEEP_POLICY_NEVER);
	}

	/**
	 * 设置保存的默认wifi休眠策略
	 */
	public void setWifiSleepPolicyDefault(int state) {
		setIntConfig(WIFI_SLEEP_POLICY_DEFAULT, state);
	}
}
