package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息记录（旧版界面）：当前用户库里发出和收到的短信/消息（SendGroupsMsgBean）。
 */
public class ChatMessageDao {

	private static ChatMessageDao db;
	private Dao<SendGroupsMsgBean, Integer> sendGroupsMsgDao;

	private ChatMessageDao() {
	}

	/** Bound to the current user's database on every call, as the other helpers are. */
	public static ChatMessageDao getInstance(Context context) throws SQLException {
		if (db == null) {
			db = new ChatMessageDao();
		}
		db.sendGroupsMsgDao = DatabaseHelper.getInstance(context).getClassDao(SendGroupsMsgBean.class);
		return db;
	}

	/** 保存一条发出的消息 */
	public void saveSendGroupsMsg(SendGroupsMsgBean msg) throws SQLException {
		sendGroupsMsgDao.createOrUpdate(msg);
	}

	/** 收到的消息：由 senderId 发来、类别为 sendType */
	public List<SendGroupsMsgBean> getReceivedMessages(String senderId, int sendType) throws SQLException {
		Where<SendGroupsMsgBean, Integer> where = sendGroupsMsgDao.queryBuilder().where();
		where.eq("senderId", Long.parseLong(senderId)).and().eq("sendType", sendType);
		return where.query();
	}

	/** 发出的消息：收件人（以“;”分隔）中含 receiverId、类别为 sendType */
	public List<SendGroupsMsgBean> getSentMessages(String receiverId, int sendType) throws SQLException {
		Where<SendGroupsMsgBean, Integer> where = sendGroupsMsgDao.queryBuilder().where();
		where.and(where.eq("sendType", sendType), where.or(where.eq("receiverId", new SelectArg(receiverId)),
				where.like("receiverId", new SelectArg(receiverId + ";%")),
				where.like("receiverId", new SelectArg("%;" + receiverId + ";%"))));
		return where.query();
	}
}
