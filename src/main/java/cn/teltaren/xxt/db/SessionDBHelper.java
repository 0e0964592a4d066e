/*
 * Keeps the home-page conversation list in the current user's database through ORMLite. It lists
 * sessions with pinned ones first, upserts a session by sessionId, and maintains per-session
 * unread counts that findUnreadMsgCount sums per type or overall. Every operation selects rows by
 * sessionId, sessionType or groupId, never by the integer primary key. getInstance must run first,
 * because it binds the static DAO that all methods use.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.SessionBean;

import java.sql.SQLException;
import java.util.List;

/**
 * 会话（首页消息列表）数据帮助类
 */
public class SessionDBHelper {

    /** 统计全部会话未读数时使用的类型 */
    private static final String TYPE_TOTAL = "total";

    /**
     * These are static and rebound on each getInstance call. Every instance shares the DAO from
     * the latest call.
     */
    private static Dao<SessionBean, Integer> daoSessionBean;
    private static SessionDBHelper db;
    private static DatabaseHelper dbHelper;

    private SessionDBHelper() {
    }

    public static SessionDBHelper getInstance(Context context) throws SQLException {
        db = new SessionDBHelper();
        dbHelper = DatabaseHelper.getInstance(context);
        daoSessionBean = dbHelper.getClassDao(SessionBean.class);
        return db;
    }

    /**
     * 全部会话，置顶的在前，其余按更新时间倒序。
     */
    public List<SessionBean> queryAllNewSessions() throws SQLException {
        QueryBuilder<SessionBean, Integer> queryBuilder = daoSessionBean.queryBuilder();
        // Sorts by isTop descending and then by lastUpdateTime descending. A pinned session with
        // isTop 1 comes before all unpinned ones with 0, whatever their times.
        queryBuilder.orderBy("isTop", false).orderBy("lastUpdateTime", false);
        return queryBuilder.query();
    }

    /**
     * 按会话ID查询会话，没有时返回 null。
     */
    public SessionBean queryNewSessionById(String sessionId) throws SQLException {
        // If duplicates exist, queryForFirst returns the first matching row and null when none
        // matches.
        return daoSessionBean.queryBuilder().where().eq("sessionId", sessionId).queryForFirst();
    }

    /**
     * 按会话ID查询会话，没有时返回 null。
     */
    public SessionBean querySessionNews(String sessionId) throws SQLException {
        return queryNewSessionById(sessionId);
    }

    /**
     * 会话ID已存在时更新该会话，否则新增。
     */
    public void saveOrUpdate(SessionBean bean) throws SQLException {
        // The existence check and the write are two separate statements.
        if (queryNewSessionById(bean.getSessionId()) == null) {
            daoSessionBean.create(bean);
            return;
        }
        // Every listed column is overwritten for all rows with this sessionId, including nulls
        // from the bean. The primary key and sessionId are left as they are.
        UpdateBuilder<SessionBean, Integer> updateBuilder = daoSessionBean.updateBuilder();
        updateBuilder.where().eq("sessionId", bean.getSessionId());
        updateBuilder.updateColumnValue("lastUpdateTime", bean.getLastUpdateTime());
        updateBuilder.updateColumnValue("sessionName", bean.getSessionName());
        updateBuilder.updateColumnValue("sessionIcon", bean.getSessionIcon());
        updateBuilder.updateColumnValue("sessionType", bean.getSessionType());
        updateBuilder.updateColumnValue("lastMessageId", bean.getLastMessageId());
        updateBuilder.updateColumnValue("senderId", bean.getSenderId());
        updateBuilder.updateColumnValue("receiverId", bean.getReceiverId());
        updateBuilder.updateColumnValue("groupId", bean.getGroupId());
        updateBuilder.updateColumnValue("unreadCount", bean.getUnreadCount());
        updateBuilder.updateColumnValue("msgRescordJson", bean.getMsgRescordJson());
        updateBuilder.updateColumnValue("groupJson", bean.getGroupJson());
        updateBuilder.updateColumnValue("isTop", bean.getIsTop());
        updateBuilder.update();
    }

    /**
     * 会话收到一条新消息：未读数在 unreadCount 的基础上加 1。
     */
    public void increaseUnread(String sessionId, int unreadCount) throws SQLException {
        UpdateBuilder<SessionBean, Integer> updateBuilder = daoSessionBean.updateBuilder();
        updateBuilder.where().eq("sessionId", sessionId);
        // The new value is the caller's count plus one, with no read of the stored value. Passing
        // 3 stores 4, whatever the row held before.
        updateBuilder.updateColumnValue("unreadCount", unreadCount + 1);
        updateBuilder.update();
    }

    /**
     * 会话未读数清零。
     */
    public void setUnreadToZero(String sessionId) throws SQLException {
        UpdateBuilder<SessionBean, Integer> updateBuilder = daoSessionBean.updateBuilder();
        updateBuilder.where().eq("sessionId", sessionId);
        // Zeroes every row with this sessionId. Nothing changes if none matches.
        updateBuilder.updateColumnValue("unreadCount", 0);
        updateBuilder.update();
    }

    /**
     * 某一类型的会话未读数清零。
     */
    public void setUnReadCountToZeroByType(String sessionType) throws SQLException {
        UpdateBuilder<SessionBean, Integer> updateBuilder = daoSessionBean.updateBuilder();
        updateBuilder.where().eq("sessionType", sessionType);
        // Zeroes all sessions of the given type at once.
        updateBuilder.updateColumnValue("unreadCount", 0);
        updateBuilder.update();
    }

    /**
     * 未读消息数：type 为 "total" 时统计全部会话，否则统计该类型的会话。
     */
    public int findUnreadMsgCount(String type) throws SQLException {
        // Sums unreadCount over the session table, whose name comes from the DAO.
        String sql = "select sum(unreadCount) from " + daoSessionBean.getTableName();
        if (TYPE_TOTAL.equals(type)) {
            // queryRawValue returns the first column of the first row as a long, which is narrowed
            // to int here.
            return (int) daoSessionBean.queryRawValue(sql);
        }
        // The type is bound as a query argument. For example, with type "2" only sessions of
        // sessionType "2" are summed.
        return (int) daoSessionBean.queryRawValue(sql + " where sessionType = ?", type);
    }

    /**
     * 更新会话保存的最后一条消息。
     */
    public boolean updateMsgRescordJson(String sessionId, MessageRecordBean bean) throws SQLException {
        UpdateBuilder<SessionBean, Integer> updateBuilder = daoSessionBean.updateBuilder();
        updateBuilder.where().eq("sessionId", sessionId);
        // The record is serialized with fastjson into the session's msgRescordJson column.
        updateBuilder.updateColumnValue("msgRescordJson", JSON.toJSONString(bean));
        // update returns the number of rows changed, so zero matched rows still returns true.
        return updateBuilder.update() != -1;
    }

    /**
     * 删除会话。
     */
    public boolean deleteSessionById(String sessionId) throws SQLException {
        DeleteBuilder<SessionBean, Integer> deleteBuilder = daoSessionBean.deleteBuilder();
        deleteBuilder.where().eq("sessionId", sessionId);
        // Removes every row with this sessionId. It returns true even when no row matched.
        return deleteBuilder.delete() != -1;
    }

    /**
     * 删除某个群的会话。
     */
    public boolean deleteSessionByGrouId(String groupId) throws SQLException {
        DeleteBuilder<SessionBean, Integer> deleteBuilder = daoSessionBean.deleteBuilder();
        deleteBuilder.where().eq("groupId", groupId);
        // Removes every session linked to this groupId. It returns true even when no row matched.
        return deleteBuilder.delete() != -1;
    }

    /**
     * 删除全部会话。
     */
    public boolean deleteSessionAllMsg() throws SQLException {
        // The delete builder has no where clause, so it clears the whole session table.
        return daoSessionBean.deleteBuilder().delete() != -1;
    }
}
