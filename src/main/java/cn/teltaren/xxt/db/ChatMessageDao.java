/*
 * Reads and writes the current user's message tables through ORMLite DAOs. SendGroupsMsgBean rows
 * hold chats, notices, homework and SMS boxes, told apart by sendType; ChatMessage rows hold
 * official-account messages, told apart by groupType; HuoDongBean rows hold saved activities.
 * getInstance must run before any other method, because it rebinds the three DAOs to whatever
 * database DatabaseHelper gives for that context at that moment. Conversation lists are built by
 * querying newest first and keeping the first row for each key through latestOfEach and
 * conversationOf. Unread state is isReaded on SendGroupsMsgBean and isRead on ChatMessage.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ExtendHuoDongBean;
import cn.teltaren.xxt.bean.GroupNewChatListBean;
import cn.teltaren.xxt.bean.HuoDongBean;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.MessageSaveCallBack;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息记录（旧版界面）：当前用户库里发出和收到的短信/消息（SendGroupsMsgBean）。
 */
public class ChatMessageDao {

	/**
	 * One shared instance whose DAO fields are overwritten on every getInstance call, so any held
	 * reference follows the newest binding.
	 */
	private static ChatMessageDao db;
	private Dao<SendGroupsMsgBean, Integer> sendGroupsMsgDao;
	private Dao<HuoDongBean, Integer> huoDongDao;
	private Dao<ChatMessage, Integer> chatMessageDao;

	private ChatMessageDao() {
	}

	/** Bound to the current user's database on every call, as the other helpers are. */
	public static ChatMessageDao getInstance(Context context) throws SQLException {
		if (db == null) {
			db = new ChatMessageDao();
		}
		// There is one lookup per table; if a later lookup throws, the instance keeps a mix of
		// newly bound and earlier DAOs.
		db.sendGroupsMsgDao = DatabaseHelper.getInstance(context).getClassDao(SendGroupsMsgBean.class);
		db.huoDongDao = DatabaseHelper.getInstance(context).getClassDao(HuoDongBean.class);
		db.chatMessageDao = DatabaseHelper.getInstance(context).getClassDao(ChatMessage.class);
		return db;
	}

	/** 保存一条发出的消息 */
	public void saveSendGroupsMsg(SendGroupsMsgBean msg) throws SQLException {
		// createOrUpdate matches on the Integer id, so saving the same bean again updates its row
		// instead of adding a copy.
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

	/** 短信发件箱：senderId 发出、类别为 sendType 的，按收件人名排在一起，各人的从新到旧 */
	public List<SendGroupsMsgBean> queryGroupByReceiver(int senderId, int sendType) throws SQLException {
		// Sorted by recevierName ascending and then by dt descending, so each recipient's messages
		// sit together, newest first.
		return sendGroupsMsgDao.queryBuilder().orderBy("recevierName", true).orderBy("dt", false).where()
				.eq("senderId", (long) senderId).and().eq("sendType", sendType).query();
	}

	/** 短信收件箱：发给 receiverId、类别为 sendType 的，按发件人名排在一起，各人的从新到旧；各版本（version）相同 */
	public List<SendGroupsMsgBean> queryGroupBySender(int receiverId, int sendType, int version) throws SQLException {
		String id = String.valueOf(receiverId);
		Where<SendGroupsMsgBean, Integer> where = sendGroupsMsgDao.queryBuilder().orderBy("senderName", true)
				.orderBy("dt", false).where();
		where.and(where.eq("sendType", sendType), where.or(where.eq("receiverId", new SelectArg(id)),
				where.like("receiverId", new SelectArg(id + ";%")), where.like("receiverId", new SelectArg("%;" + id + ";%"))));
		return where.query();
	}

	/** 聊天（sendType 1 单聊、3 群聊）的会话：每个群、每个对方各取最新一条，从新到旧；广东版（0）与其他版本（1）相同 */
	public ArrayList<SendGroupsMsgBean> getChatList(int version) throws SQLException {
		// Fetching newest first is what lets latestOfEach keep each conversation's latest row;
		// group chats and one-to-one chats are told apart by gropuId.
		return latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().in("sendType", 1, 3).query());
	}

	/** 老师说（sendType 4）：每位发件人最新一条，从新到旧 */
	public ArrayList<SendGroupsMsgBean> getNoticeList() throws SQLException {
		// latestOfEach groups by conversationOf, so a notice with a nonzero gropuId is grouped
		// under that group, not under its sender.
		return latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 4).query());
	}

	/** 老师说（sendType 4）中 msgType 为给定值的，从新到旧 */
	public ArrayList<SendGroupsMsgBean> getMessagesByType(String msgType) throws SQLException {
		return new ArrayList<SendGroupsMsgBean>(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 4)
				.and().eq("msgType", new SelectArg(msgType)).query());
	}

	/** 作业消息（sendType 5），从新到旧 */
	public ArrayList<SendGroupsMsgBean> getHomeworkList() throws SQLException {
		return new ArrayList<SendGroupsMsgBean>(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 5).query());
	}

	/** 把 senderId 发来、类别为 sendType 的消息记为已读 */
	public void markMessagesRead(String receiverId, String senderId, String groupId, String msgId, int sendType) throws SQLException {
		// The update matches only on sendType and senderId, so every such message from that sender
		// becomes read in one statement.
		UpdateBuilder<SendGroupsMsgBean, Integer> update = sendGroupsMsgDao.updateBuilder();
		update.updateColumnValue("isReaded", 1);
		update.where().eq("sendType", sendType).and().eq("senderId", Long.parseLong(senderId));
		update.update();
	}

	/** 同 {@link #markMessagesRead}，只记子类别为 subSendType 的 */
	public void markSubTypeMessagesRead(int sendType, int subSendType, String receiverId, String senderId) throws SQLException {
		UpdateBuilder<SendGroupsMsgBean, Integer> update = sendGroupsMsgDao.updateBuilder();
		update.updateColumnValue("isReaded", 1);
		// Adds subSendType to the same match, so the sender's other sub-types stay unread.
		update.where().eq("sendType", sendType).and().eq("subSendType", subSendType).and().eq("senderId", Long.parseLong(senderId));
		update.update();
	}

	/** 单聊（sendType 1）的会话：每个对方一行，带最新一条与对方发来的未读条数，从新到旧 */
	public ArrayList<cn.teltaren.xxt.bean.DanliaoNewChatListBean> getDanliaoChatList() throws SQLException {
		// getRole must be non-null here; with no role set this throws NullPointerException.
		long me = cn.teltaren.xxt.ui.BaseApplication.getRole().getUserId();
		ArrayList<cn.teltaren.xxt.bean.DanliaoNewChatListBean> chats = new ArrayList<cn.teltaren.xxt.bean.DanliaoNewChatListBean>();
		// gropuId "0" marks one-to-one rows; latestOfEach then keeps one row per partner.
		for (SendGroupsMsgBean msg : latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 1)
				.and().eq("gropuId", new SelectArg("0")).query())) {
			// When the latest row is mine, the partner is its receiver, otherwise its sender; for
			// example, me 10 with a row from 10 to "25" gives userId 25 and the receiver's name.
			boolean mine = msg.getSenderId() == me;
			cn.teltaren.xxt.bean.DanliaoNewChatListBean chat = new cn.teltaren.xxt.bean.DanliaoNewChatListBean();
			chat.setUserId(mine ? msg.getReceiverId() : String.valueOf(msg.getSenderId()));
			chat.setName(mine ? msg.getRecevierName() : msg.getSenderName());
			chat.setNewcontent(msg.getContent());
			chat.setDt(msg.getDt());
			chat.setCount((int) sendGroupsMsgDao.queryBuilder().where().eq("sendType", 1).and().eq("gropuId", new SelectArg("0"))
					.and().eq("senderId", Long.parseLong(chat.getUserId())).and().eq("isReaded", 0).countOf());
			chats.add(chat);
		}
		return chats;
	}

	/** 从新到旧的消息里，每个群（gropuId 非 "0"）、每个单聊对方只留第一条 */
	private static ArrayList<SendGroupsMsgBean> latestOfEach(List<SendGroupsMsgBean> newestFirst) {
		// LinkedHashMap keeps first-seen order, so the output stays newest first whenever the
		// input is.
		Map<String, SendGroupsMsgBean> latest = new LinkedHashMap<String, SendGroupsMsgBean>();
		for (SendGroupsMsgBean msg : newestFirst) {
			String key = conversationOf(msg);
			// Later rows for the same key are older and are dropped.
			if (!latest.containsKey(key)) {
				latest.put(key, msg);
			}
		}
		return new ArrayList<SendGroupsMsgBean>(latest.values());
	}

	/** 消息所在的会话：群消息为其群，否则为对方 */
	private static String conversationOf(SendGroupsMsgBean msg) {
		// Reads the current role on every call and throws when no role is set.
		long me = cn.teltaren.xxt.ui.BaseApplication.getRole().getUserId();
		// The key is g plus the group id for group rows, otherwise p plus the partner id; a row
		// from me (10) to "25" and a row from 25 to me both give p25, so both directions merge.
		return !"0".equals(msg.getGropuId()) && msg.getGropuId() != null ? "g" + msg.getGropuId()
				: "p" + (msg.getSenderId() == me ? msg.getReceiverId() : String.valueOf(msg.getSenderId()));
	}

	/** 广东版消息首页（家长）：班级群以外的会话，每个会话最新一条，从新到旧；读不出时为空 */
	public ArrayList<SendGroupsMsgBean> queryParentMessages() {
		try {
			// The key ignores sendType, so a chat and a notice from the same person collapse into
			// one row, whichever is newer.
			return latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().ne("sendType", 3).query());
		} catch (SQLException e) {
			return new ArrayList<SendGroupsMsgBean>();
		}
	}

	/** 广东版消息首页（老师）：同 {@link #queryParentMessages} */
	public ArrayList<SendGroupsMsgBean> queryTeacherMessages() {
		return queryParentMessages();
	}

	/** 广东版消息首页的班级群（sendType 3）会话，每群最新一条，从新到旧；读不出时为空 */
	public ArrayList<SendGroupsMsgBean> queryGroupMessages() {
		try {
			return latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 3).query());
		} catch (SQLException e) {
			return new ArrayList<SendGroupsMsgBean>();
		}
	}

	/** 广东版消息首页不许删除的会话（聊天记录以外的类别），每个最新一条，从新到旧；读不出时为空 */
	public ArrayList<SendGroupsMsgBean> queryExtraMessages() {
		try {
			// Rows whose sendType is 1, 3, 4, 5, 14, 16 or 40 are left out; what remains is
			// reduced to one row per conversation key.
			return latestOfEach(sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where()
					.notIn("sendType", 1, 3, 4, 5, 14, 16, 40).query());
		} catch (SQLException e) {
			return new ArrayList<SendGroupsMsgBean>();
		}
	}

	/** 删除 msg 所在会话（同一类别）的全部消息 */
	public void deleteMessage(SendGroupsMsgBean msg) {
		try {
			// Loads every row of the same sendType and deletes those with the same conversation
			// key, one delete per row; for sendType 1 with partner 25 this removes both directions
			// of that chat.
			String conversation = conversationOf(msg);
			for (SendGroupsMsgBean row : sendGroupsMsgDao.queryBuilder().where().eq("sendType", msg.getSendType()).query()) {
				if (conversation.equals(conversationOf(row))) {
					sendGroupsMsgDao.delete(row);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 存下一个活动（同一用户同一 id 只留最新的一份） */
	public void saveHuoDong(HuoDongBean bean) throws SQLException {
		// The old row with the same userId and id is looked up and deleted first, then the new
		// bean is created as a fresh row.
		HuoDongBean old = findHuoDong(bean.getUserId(), bean.getId());
		if (old != null) {
			huoDongDao.delete(old);
		}
		huoDongDao.create(bean);
	}

	public HuoDongBean findHuoDong(int userId, String id) throws SQLException {
		// id is compared through a bound string argument; queryForFirst returns null when nothing
		// matches.
		return huoDongDao.queryBuilder().where().eq("userId", userId).and().eq("id", new SelectArg(id)).queryForFirst();
	}

	/** 存下的活动，更新时间晚于 dt 的，从新到旧 */
	public List<HuoDongBean> findHuoDongList(int userId, long dt) throws SQLException {
		// gt makes the bound exclusive, so an activity updated exactly at dt is left out.
		return huoDongDao.queryBuilder().orderBy("updateTime", false).where().eq("userId", userId).and()
				.gt("updateTime", dt).query();
	}

	/** 公众号 accountId 发来的消息（sendType 1、groupType 22），从新到旧 */
	public List<ChatMessage> queryMessages(int accountId) throws SQLException {
		// groupId stores the account id as a string, so the int is converted before matching.
		return chatMessageDao.queryBuilder().orderBy("dt", false).where().eq("sendType", 1).and().eq("groupType", 22)
				.and().eq("groupId", new SelectArg(String.valueOf(accountId))).query();
	}

	/** 群组类别为 groupType 的消息（22 为公众号），从新到旧 */
	public List<ChatMessage> getChatMessages(int groupType) throws SQLException {
		return chatMessageDao.queryBuilder().orderBy("dt", false).where().eq("groupType", groupType).query();
	}

	/** 教师版读公众号消息的名字，同 {@link #queryMessages} */
	public List<ChatMessage> queryTeacherMessages(int accountId) throws SQLException {
		return queryMessages(accountId);
	}

	/** 把群组（公众号）groupId 的消息记为已读；公众号页只给出 groupId */
	public void markRead(String senderId, String receiverId, String groupId, String msgId, int type) throws SQLException {
		UpdateBuilder<ChatMessage, Integer> update = chatMessageDao.updateBuilder();
		update.updateColumnValue("isRead", 1);
		update.where().eq("groupId", new SelectArg(groupId));
		update.update();
	}

	/** 发件人 senderId（公众号）群发来的消息，从新到旧 */
	public List<SendGroupsMsgBean> querySendGroupsMsgs(String senderId) throws SQLException {
		return sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("senderId", Long.parseLong(senderId)).query();
	}

	/** 公众号（groupType 22）的会话：每个公众号最新一条消息与未读条数，最新的在前 */
	public ArrayList<GroupNewChatListBean> getGroupChatList() throws SQLException {
		Map<String, GroupNewChatListBean> chats = new LinkedHashMap<String, GroupNewChatListBean>();
		// Rows arrive newest first, so the first row for each groupId supplies the title, content
		// and time, and later rows only add to the count.
		for (ChatMessage message : chatMessageDao.queryBuilder().orderBy("dt", false).where().eq("groupType", 22).query()) {
			GroupNewChatListBean chat = chats.get(message.getGroupId());
			if (chat == null) {
				chat = new GroupNewChatListBean();
				chat.setGroupId(message.getGroupId());
				chat.setTitle(message.getSenderName());
				chat.setNewcontent(message.getContent());
				chat.setDt(String.valueOf(message.getDt()));
				// The count is kept as a string and parsed again on each increment; three unread
				// rows take it 0, 1, 2, 3.
				chat.setCount("0");
				chats.put(message.getGroupId(), chat);
			}
			// This also runs for the first row, so an unread newest message counts itself.
			if (message.getIsRead() == 0) {
				chat.setCount(String.valueOf(Integer.parseInt(chat.getCount()) + 1));
			}
		}
		return new ArrayList<GroupNewChatListBean>(chats.values());
	}

	/**
	 * 存下推送或拉取来的消息，再把存下的交给 callback（action、cmd、type 原样带回）。
	 */
	public void saveMessages(ArrayList<ChatMessage> messages, MessageSaveCallBack callback, String action, String cmd,
			int type) throws SQLException {
		for (ChatMessage message : messages) {
			// Each create runs on its own; if one throws, earlier rows stay saved and the callback
			// is not called.
			chatMessageDao.create(message);
		}
		// The callback gets the same list that was passed in, after every row has been stored.
		callback.onSaveResult(action, cmd, messages, type);
	}

	/** 消息 msgId，没有时为 null */
	public ChatMessage getMessageById(String msgId) throws SQLException {
		return chatMessageDao.queryBuilder().where().eq("msgId", new SelectArg(msgId)).queryForFirst();
	}

	/** 最新一条聊天（sendType 1），带未读条数 */
	public SendGroupsMsgBean getLatestChatMsg() {
		return getLatestMessage(1);
	}

	/** 类别为 sendType 的消息，从新到旧 */
	public List<SendGroupsMsgBean> getMsgListByType(int sendType) throws SQLException {
		return sendGroupsMsgDao.queryBuilder().orderBy("dt", false).where().eq("sendType", sendType).query();
	}

	/** 作业新提醒（sendType 7），从新到旧；读不出时为 null */
	public List<SendGroupsMsgBean> queryHomeworkMessages() {
		try {
			// Errors become null, not an empty list, so callers must check for null.
			return getMsgListByType(7);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 作业提醒的状态：state "0" 为已看过、不再算新；senderId 为空时是全部作业提醒 */
	public void updateHomeworkState(String senderId, String state) {
		try {
			UpdateBuilder<SendGroupsMsgBean, Integer> update = sendGroupsMsgDao.updateBuilder();
			// State "0" sets isReaded to 1; any other state, null included, sets 0 and makes the
			// reminders new again.
			update.updateColumnValue("isReaded", "0".equals(state) ? 1 : 0);
			Where<SendGroupsMsgBean, Integer> where = update.where().eq("sendType", 7);
			// A null or empty senderId applies the update to every sendType 7 row.
			if (senderId != null && senderId.length() > 0) {
				where.and().eq("senderId", Long.parseLong(senderId));
			}
			update.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 用户 userId 的每周精选话题，从新到旧 */
	public List<IStudyMessBean> getIStudyMessList(int userId) throws SQLException {
		// Looks up its DAO with the application context on each call instead of using a field
		// bound in getInstance.
		Dao<IStudyMessBean, Integer> dao = DatabaseHelper.getInstance(BaseApplication.getAppContext()).getClassDao(IStudyMessBean.class);
		return dao.queryBuilder().orderBy("dateCreate", false).where().eq("userId", userId).query();
	}

	/** 用户 userId 最近一个活动的标题，没有时为空串 */
	public String getActivityContent(int userId) {
		try {
			HuoDongBean latest = huoDongDao.queryBuilder().orderBy("updateTime", false).where().eq("userId", userId).queryForFirst();
			// A missing row, a null title and a query error all give an empty string.
			return latest == null || latest.getTitle() == null ? "" : latest.getTitle();
		} catch (SQLException e) {
			return "";
		}
	}

	/** 存下的全部聊天消息 */
	public List<ChatMessage> queryAll() throws SQLException {
		return chatMessageDao.queryForAll();
	}

	/** 群组（公众号）groupId 的消息，从新到旧 */
	public List<ChatMessage> getMessagesByGroupId(String groupId) throws SQLException {
		return chatMessageDao.queryBuilder().orderBy("dt", false).where().eq("groupId", new SelectArg(groupId)).query();
	}

	/** 消息 msgId 已存过 */
	public boolean isMessageExists(String msgId) throws SQLException {
		// countOf runs a count query, so existence is checked without loading the row.
		return chatMessageDao.queryBuilder().where().eq("msgId", new SelectArg(msgId)).countOf() > 0;
	}

	/** 存一条收到的消息（未读） */
	public void saveMessage(ChatMessage message) throws SQLException {
		// create inserts without checking for a duplicate; isMessageExists is the check for an
		// existing msgId.
		chatMessageDao.create(message);
	}

	/** 把消息 message 的已读状态（isRead）记为 state；旧消息首页打开聊天时给 0，打开公众号时给 1 */
	public void updateMessageState(ChatMessage message, int state) throws SQLException {
		UpdateBuilder<ChatMessage, Integer> update = chatMessageDao.updateBuilder();
		update.updateColumnValue("isRead", state);
		// Matches by msgId, so every stored row with that msgId gets the state.
		update.where().eq("msgId", new SelectArg(message.getMsgId()));
		update.update();
	}

	/** 把消息 msgId 记为已读 */
	public void updateMessage(String msgId) throws SQLException {
		UpdateBuilder<ChatMessage, Integer> update = chatMessageDao.updateBuilder();
		update.updateColumnValue("isRead", 1);
		update.where().eq("msgId", new SelectArg(msgId));
		update.update();
	}

	/** 类别为 sendType 的最新一条消息，带上该类别的未读条数；没有或读不出时为 null */
	public SendGroupsMsgBean getLatestMessage(int sendType) {
		try {
			SendGroupsMsgBean latest = sendGroupsMsgDao.queryBuilder().orderBy("dt", false)
					.where().eq("sendType", sendType).queryForFirst();
			if (latest != null) {
				// A second query counts unread rows of the type; the count is set only on the
				// returned bean, not stored.
				latest.setUnreadcount((int) sendGroupsMsgDao.queryBuilder().where().eq("sendType", sendType)
						.and().eq("isReaded", 0).countOf());
			}
			return latest;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 用户 userId 存下的通告 id，没有时为 null */
	public ExtendHuoDongBean getExtendHuoDong(int userId, int id) throws SQLException {
		Dao<ExtendHuoDongBean, Integer> dao = DatabaseHelper.getInstance(BaseApplication.getAppContext()).getClassDao(ExtendHuoDongBean.class);
		return dao.queryBuilder().where().eq("userId", userId).and().eq("id", new SelectArg(String.valueOf(id))).queryForFirst();
	}

	/** 存下通告（同一用户同一 id 只留一份，关闭标记随之更新） */
	public void saveExtendHuoDong(ExtendHuoDongBean bean) throws SQLException {
		Dao<ExtendHuoDongBean, Integer> dao = DatabaseHelper.getInstance(BaseApplication.getAppContext()).getClassDao(ExtendHuoDongBean.class);
		// id is compared through a bound argument; the old row, if any, is removed before the new
		// one is created.
		ExtendHuoDongBean old = dao.queryBuilder().where().eq("userId", bean.getUserId()).and().eq("id", new SelectArg(bean.getId())).queryForFirst();
		if (old != null) {
			dao.delete(old);
		}
		dao.create(bean);
	}

	/**
	 * 聊天窗口的消息：chatMode 3 为群 targetId 的消息，1 为与 personId 的单聊；filterType 非 0 时只取该
	 * messageType 的，subFilterType 1 时只取老师（senderType 1）发的。按时间从旧到新。
	 */
	private Where<SendGroupsMsgBean, Integer> chatWhere(QueryBuilder<SendGroupsMsgBean, Integer> qb, int chatMode,
			int personId, String targetId, int filterType, int subFilterType) throws SQLException {
		Where<SendGroupsMsgBean, Integer> where = qb.where();
		// chatMode 3 selects by group id; any other value is treated as a one-to-one chat with
		// personId.
		if (chatMode == 3) {
			where.eq("gropuId", new SelectArg(targetId));
		} else {
			where.and(where.eq("gropuId", new SelectArg("0")), where.or(where.eq("senderId", (long) personId),
					where.eq("receiverId", new SelectArg(String.valueOf(personId)))));
		}
		// Optional filters are ANDed after the base clause; filterType 0 and any subFilterType
		// other than 1 add nothing.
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
		// Passes dt 0, direct 0 and subFilterType 0, so no time bound and no sub-filter apply.
		return queryMessagesByTime(chatMode, personId, targetId, sceneType, filterType, 0, 0, 0, 0);
	}

	/** 同 {@link #queryMessages}；direct 1 取早于 dt 的，2 取晚于 dt 的，0 不限时间 */
	public List<SendGroupsMsgBean> queryMessagesByTime(int chatMode, int personId, String targetId, int sceneType,
			int filterType, int subFilterType, long dt, int direct, int page) throws SQLException {
		// Both bounds are exclusive; direct 1 with dt 1000 keeps rows with dt below 1000, so the
		// row at dt itself is not returned again.
		QueryBuilder<SendGroupsMsgBean, Integer> qb = sendGroupsMsgDao.queryBuilder().orderBy("dt", true);
		Where<SendGroupsMsgBean, Integer> where = chatWhere(qb, chatMode, personId, targetId, filterType, subFilterType);
		// Any direct other than 1 or 2 adds no time bound.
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
		// Unread means isReaded 0, added after the chat filter; personId is passed as 0.
		return chatWhere(qb, chatMode, 0, targetId, 0, teacherOnly).and().eq("isReaded", 0).query();
	}

	/** 新到（未读）的消息：isGroup 1 为群 id 的，0 为 id 发来的单聊 */
	public List<SendGroupsMsgBean> queryNewMessages(String id, int subFilterType, int isGroup) throws SQLException {
		QueryBuilder<SendGroupsMsgBean, Integer> qb = sendGroupsMsgDao.queryBuilder().orderBy("dt", true);
		// For one-to-one, id is parsed as an int and used as personId; a non-numeric id throws
		// NumberFormatException.
		Where<SendGroupsMsgBean, Integer> where = isGroup == 1 ? chatWhere(qb, 3, 0, id, 0, 0)
				: chatWhere(qb, 1, Integer.parseInt(id), "0", 0, 0);
		return where.and().eq("isReaded", 0).query();
	}

	/** 记为已读：type 3 为群 groupId 的消息，1 为 senderId 发来的单聊 */
	public void updateReadState(String userId, String senderId, String groupId, String msgId, int type)
			throws SQLException {
		UpdateBuilder<SendGroupsMsgBean, Integer> update = sendGroupsMsgDao.updateBuilder();
		update.updateColumnValue("isReaded", 1);
		// type 3 marks a whole group; any other type marks only one-to-one rows whose sender is
		// senderId.
		if (type == 3) {
			update.where().eq("gropuId", new SelectArg(groupId));
		} else {
			update.where().eq("gropuId", new SelectArg("0")).and().eq("senderId", Long.parseLong(senderId));
		}
		update.update();
	}

	/** 存下的活动（id） */
	public HuoDongBean getHuoDong(String id) throws SQLException {
		// Matches on id alone across all users, unlike findHuoDong, which also matches userId.
		return huoDongDao.queryBuilder().where().eq("id", new SelectArg(id)).queryForFirst();
	}
}
