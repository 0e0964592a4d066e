/*
 * Holds event classes for EventBus. RefreshEvent can carry three lists of group-send messages.
 */
package cn.teltaren.xxt.util;

import java.util.ArrayList;

import cn.teltaren.xxt.bean.SendGroupsMsgBean;

/**
 * EventBus 事件。
 */
public class EventBusUtil {

    /** 刷新未读角标 */
    public static class RefreshEvent {

        /** 消息服务带上的待发、已发与重发的群发消息 */
        private ArrayList<SendGroupsMsgBean> pending;
        private ArrayList<SendGroupsMsgBean> sent;
        private ArrayList<SendGroupsMsgBean> retry;

        /**
         * With this constructor all three lists stay null, so receivers have to handle null.
         */
        public RefreshEvent() {
        }

        /**
         * The lists are stored as given, so later changes by the sender are seen through the
         * event.
         */
        public RefreshEvent(ArrayList<SendGroupsMsgBean> pending, ArrayList<SendGroupsMsgBean> sent,
                ArrayList<SendGroupsMsgBean> retry) {
            this.pending = pending;
            this.sent = sent;
            this.retry = retry;
        }
    }
}
