package cn.torsalio.im.mqtt.interfaces;

/**
 * 客户端未送达消息的存储；为 null 时存于内存
 */
public interface IMqttPersistence {
}
