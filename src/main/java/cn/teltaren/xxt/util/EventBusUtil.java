package cn.teltaren.xxt.util;

/**
 * EventBus 事件。
 */
public class EventBusUtil {

    /** 刷新未读角标 */
    public static class RefreshEvent {
    }
}
