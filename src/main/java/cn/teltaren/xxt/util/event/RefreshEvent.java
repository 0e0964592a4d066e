package cn.teltaren.xxt.util.event;

/**
 * 互动页的刷新事件（事件总线上的消息，不带数据）。
 */
public class RefreshEvent {
}
