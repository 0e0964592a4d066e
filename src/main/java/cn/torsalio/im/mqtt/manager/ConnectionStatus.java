/*
 * Lists the states reported for the messaging connection: preparing, connecting and connected,
 * then a conflict state, and then the separate reasons a connection is absent or has failed.
 */
package cn.torsalio.im.mqtt.manager;

/**
 * 
 * 连接状态
 * 
 */
public enum ConnectionStatus {
    
    //0 准备连接 1连接中，2已经连接
    PREPARE_CONNECT,
    CONNECTING, 
    CONNECTED, 
    
    CONNECTION_CONFLICT,//连接冲突
    
    //没有网络
    NOTCONNECTED_NOINTERNET,
    //连接网络但连接不上MQTT服务器
    HADCONNECTED_INTERNET,
    //普通的断开服务端
    NOTCONNECTED_USERSTOP,
    
    //未知错误
    NOTCONNECTED_UNKNOWN,
    
    //网络请求失败
    NOTCONNECTED_HTTP_REQUEST_ERROR,
	//参数错误
	NOTCONNECTED_INVALID_PARAMETER,

	//连接MQTT服务错误
	CONNECT_TO_MQTTSERVER_ERROR
    
}
