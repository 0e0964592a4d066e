/*
 * Orders home-screen items newest first in three ways: as a Comparator over maps with a "time"
 * field, through DAO queries chosen by role, and by sorting tools on the newest message dt stored
 * under each tool's id. No method keeps state. Each database read turns a SQLException into an
 * empty list or the unsorted input.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 按消息时间排序：功能按它（消息的 groupId 为功能编号）最新一条消息的时间，新的在前；
 * 没有消息的功能保持原来的先后。
 * 作比较器时，首页消息栏按最新消息时间（"time"，毫秒）从新到旧排，没有时间的排在后面。
 */
public class MessageTimeComparator implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		// Arguments are swapped to sort newest first, so times 200 and 100 put 200 ahead; a
		// missing or empty time reads as 0, and a non-numeric one throws NumberFormatException.
		return Long.compare(time(b), time(a));
	}

	private static long time(Map<String, String> item) {
		String time = item.get("time");
		return time == null || time.isEmpty() ? 0 : Long.parseLong(time);
	}

	/** 广东版消息首页的会话（老师与家长各读各的），从新到旧；读不出时为空 */
	public static ArrayList<SendGroupsMsgBean> loadMessages(Role role) {
		try {
			ChatMessageDao dao = ChatMessageDao.getInstance(BaseApplication.getAppContext());
			// User type 1 reads the teacher messages; every other type reads the parent ones.
			return role.getUserType() == 1 ? dao.queryTeacherMessages() : dao.queryParentMessages();
		} catch (SQLException e) {
			return new ArrayList<SendGroupsMsgBean>();
		}
	}

	/** 广东版消息首页的班级群会话，从新到旧；读不出时为空 */
	public static ArrayList<SendGroupsMsgBean> loadGroupMessages(Role role) {
		try {
			return ChatMessageDao.getInstance(BaseApplication.getAppContext()).queryGroupMessages();
		} catch (SQLException e) {
			return new ArrayList<SendGroupsMsgBean>();
		}
	}

	public static ArrayList<ToolsBean> sortByTime(ArrayList<ToolsBean> tools, ChatMessageDao dao) {
		if (tools == null || dao == null) {
			return tools;
		}
		final Map<ToolsBean, Long> latest = new HashMap<ToolsBean, Long>();
		try {
			for (ToolsBean tool : tools) {
				// A tool with no messages keeps 0, and Collections.sort is stable, so such tools
				// keep their input order behind the ones with messages.
				long dt = 0;
				for (ChatMessage message : dao.getMessagesByGroupId(tool.getId())) {
					dt = Math.max(dt, message.getDt());
				}
				latest.put(tool, dt);
			}
		} catch (SQLException e) {
			// A failed read returns the list in its original order.
			return tools;
		}
		Collections.sort(tools, new Comparator<ToolsBean>() {
			@Override
			public int compare(ToolsBean a, ToolsBean b) {
				return Long.compare(latest.get(b), latest.get(a));
			}
		});
		return tools;
	}
}
