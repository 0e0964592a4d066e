package cn.teltaren.xxt.util;

import java.util.ArrayList;

import cn.teltaren.xxt.bean.SendGroupsMsgBean;

/**
 * 消息服务发到事件总线上的事件。
 */
public class MessageEvents {

	/** 有新消息、首页需刷新：待发、已发与重发的群发消息 */
	public static class RefreshEvent {

		private final ArrayList<SendGroupsMsgBean> pending;
		private final ArrayList<SendGroupsMsgBean> sent;
		private final ArrayList<SendGroupsMsgBean> retry;

		public RefreshEvent(ArrayList<SendGroupsMsgBean> pending, ArrayList<SendGroupsMsgBean> sent,
				ArrayList<SendGroupsMsgBean> retry) {
			this.pending = pending;
			this.sent = sent;
			this.retry = retry;
		}
	}
}
