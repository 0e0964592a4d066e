package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.HuoDongBean;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息记录（旧版界面）：当前用户库里发出和收到的短信/消息（SendGroupsMsgBean）。
 */
public class ChatMessageDao {

	private static ChatMessageDao db;
	private Dao<SendGroupsMsgBean, Integer> sendGroupsMsgDao;
	private Dao<HuoDongBean, Integer> huoDongDao;

	private ChatMessageDao() {
	}

	/** Bound to the current user's database on every call, as the other helpers are. */
	public static ChatMessageDao getInstance(Context context) throws SQLException {
		if (db == null) {
			db = new ChatMessageDao();
		}
		db.sendGroupsMsgDao = DatabaseHelper.getInstance(context).getClassDao(SendGroupsMsgBean.class);
		db.huoDongDao = DatabaseHelper.getInstance(context).getClassDao(HuoDongBean.class);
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

	/**
	 * 聊天窗口的消息：chatMode 3 为群 targetId 的消息，1 为与 personId 的单聊；filterType 非 0 时只取该
	 * messageType 的，subFilterType 1 时只取老师（senderType 1）发的。按时间从旧到新。
	 */
	private Where<SendGroupsMsgBean, Integer> chatWhere(QueryBuilder<SendGroupsMsgBean, Integer> qb, int chatMode,
			int personId, String targetId, int filterType, int subFilterType) throws SQLException {
		Where<SendGroupsMsgBean, Integer> where = qb.where();
		if (chatMode == 3) {
			where.eq("gropuId", new SelectArg(targetId));
		} else {
			where.eq("gropuId", new SelectArg("0")).and().or(where.eq("senderId", (long) personId),
					where.eq("receiverId", new SelectArg(String.valueOf(personId))));
		}
		if (filterType != 0) {
			where.and().eq("messageType", filterType);
		}
		if (subFilterType == 1) {
			where.and().eq("senderType", 1);
		}
		return where;
	}

	public List<SendGroupsMsgBean> queryMessages(int chatMode, int personId, String targetId, int sceneType, int filterType)
			throws SQLException {
		return queryMessagesByTime(chatMode, personId, targetId, sceneType, filterType, 0, 0, 0, 0);
	}

	/** 同 {@link #queryMessages}；direct 1 取早于 dt 的，2 取晚于 dt 的，0 不限时间 */
	public List<SendGroupsMsgBean> queryMessagesByTime(int chatMode, int personId, String targetId, int sceneType,
			int filterType, int subFilterType, long dt, int direct, int page) throws SQLException {
		QueryBuilder<SendGroupsMsgBean, Integer> qb = sendGroupsMsgDao.queryBuilder().orderBy("dt", true);
		Where<SendGroupsMsgBean, Integer> where = chatWhere(qb, chatMode, personId, targetId, filterType, subFilterType);
		if (direct == 1) {
			where.and().lt("dt", dt);
		} else if (direct == 2) {
			where.and().gt("dt", dt);
		}
		return where.query();
	}

	/** 群 targetId 的未读消息；teacherOnly 1 时只取老师发的 */
	public List<SendGroupsMsgBean> queryUnreadMessages(int chatMode, String targetId, int sceneType, int teacherOnly,
			int page) throws SQLException {
		QueryBuilder<SendGroupsMsgBean, Integer> qb = sendGroupsMsgDao.queryBuilder().orderBy("dt", true);
		return chatWhere(qb, chatMode, 0, targetId, 0, teacherOnly).and().eq("isReaded", 0).query();
	}

	/** 新到（未读）的消息：isGroup 1 为群 id 的，0 为 id 发来的单聊 */
	public List<SendGroupsMsgBean> queryNewMessages(String id, int subFilterType, int isGroup) throws SQLException {
		QueryBuilder<SendGroupsMsgBean, Integer> qb = sendGroupsMsgDao.queryBuilder().orderBy("dt", true);
		Where<SendGroupsMsgBean, Integer> where = isGroup == 1 ? chatWhere(qb, 3, 0, id, 0, 0)
				: chatWhere(qb, 1, Integer.parseInt(id), "0", 0, 0);
		return where.and().eq("isReaded", 0).query();
	}

	/** 记为已读：type 3 为群 groupId 的消息，1 为 senderId 发来的单聊 */
	public void updateReadState(String userId, String senderId, String groupId, String msgId, int type)
			throws SQLException {
		UpdateBuilder<SendGroupsMsgBean, Integer> update = sendGroupsMsgDao.updateBuilder();
		update.updateColumnValue("isReaded", 1);
		if (type == 3) {
			update.where().eq("gropuId", new SelectArg(groupId));
		} else {
			update.where().eq("gropuId", new SelectArg("0")).and().eq("senderId", Long.parseLong(senderId));
		}
		update.update();
	}

	/** 存下的活动（id） */
	public HuoDongBean getHuoDong(String id) throws SQLException {
		return huoDongDao.queryBuilder().where().eq("id", new SelectArg(id)).queryForFirst();
	}
}
