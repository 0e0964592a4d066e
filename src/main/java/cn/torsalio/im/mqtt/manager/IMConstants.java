/*
 * Collects the request codes, broadcast actions and extra keys that the messaging services and
 * IMManager share. The getters make four of the actions per-app by putting the package name and an
 * underscore in front, so each app embedding the library listens on its own action strings.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;

public class IMConstants {

	/**
	 * The request codes 10000 to 10005 are all different, so each service gets its own
	 * PendingIntent; Android treats PendingIntents with equal intents but different request codes
	 * as distinct.
	 */
	static final int pendingIntentFlag5 = 10005;

	static final int PENDINGINTENTFLAG_MQTTSERVICE = 10000;

	static final int PENDINGINTENTFLAG_PUSHSERVICE = 10001;

	static final int PENDINGINTENTFLAG_CORESERVICE = 10002;

	static final int PENDINGINTENTFLAG_PINGSENDER = 10003;

	static final int PENDINGINTENTFLAG_ALL_TOPICS = 10004;

    private static final String ACTION_MQTT_CONNECTION_STATUS = "cn.torsalio.im.action.STATUS";
	/**
	 * Unlike the other actions this one is package-visible and is also used without the prefix:
	 * sendMessageByMqtt broadcasts it as it stands and limits delivery with setPackage.
	 */
	static final String ACTION_MQTT_PUBLISH_MSG = "cn.torsalio.im.aciont.SENDMSG";
    private static final String MQTT_PING_ACTION = "cn.torsalio.services.action.PING";
    private static final String MQTT_MSG_RECEIVED_INTENT = "cn.torsalio.services.mqtt.MSGRECVD";

	/**
	 * These are the extra keys of the status broadcast, which IMManager's connectStatusReceiver
	 * reads.
	 */
	static final String MQTT_STATUS_CODE = "cn.torsalio.im.key.STATUS_CODE";
	static final String MQTT_STATUS_MSG = "cn.torsalio.im.key.STATUS_MSG";
	static final String MQTT_PUBLISH_KEY_MSG = "cn.torsalio.im.key.SENDMSG_MSG";
	static final String MQTT_PUBLISH_MSG_KEY_TOPIC = "cn.torsalio.im.key.SENDMSG_TOPIC";

	public static final String MQTT_CORESERVICE_ACTION = "cn.torsalio.im.action.coreService";
	public static final String MQTT_PUSHSERVICE_ACTION = "cn.torsalio.im.action.pushService";

    public static final String BIZ_SDK_SYS = "im-sys";

	/**
	 * This is the suffix of the catch-all listener key, which arrayMessageProcess recognises with
	 * endsWith.
	 */
	static final String BIZAllMESSAGE_ACTION = "bizAllMessageAction";

	static final String BIZTYPE = "bizType";

	static final String BIZSYSTEM = "bizSystem";

	static final String BIZMESSAGEARRAY = "bizMessageArray";

	static final String BIZ_KICKOFF_TYPE = "kick";

	static final String BIZ_SUB_CANCEL_TOPIC = "subCancel";

	static final String BIZ_SUB_ADD_TOPIC = "subAdd";

	/**
	 * For package "com.example.app" this returns
	 * "com.example.app_cn.torsalio.services.mqtt.MSGRECVD", which starts every listener key and
	 * broadcast action in IMManager.
	 */
	static String getMqttMsgReceivedIntent(Context context) {
		return new StringBuilder(String.valueOf(context.getPackageName())).append("_")
				.append(MQTT_MSG_RECEIVED_INTENT).toString();
	}

	static String getActionMqttPublishMsg(Context context) {
		return new StringBuilder(String.valueOf(context.getPackageName())).append("_")
				.append(ACTION_MQTT_PUBLISH_MSG).toString();
	}

	static String getActionMqttConnectionStatus(Context context) {
		return new StringBuilder(String.valueOf(context.getPackageName())).append("_")
				.append(ACTION_MQTT_CONNECTION_STATUS).toString();
	}

	static String getMqttPingAction(Context context) {
		return new StringBuilder(String.valueOf(context.getPackageName())).append("_")
				.append(MQTT_PING_ACTION).toString();
	}

}
