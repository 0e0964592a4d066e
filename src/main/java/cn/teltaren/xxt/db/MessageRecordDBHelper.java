/*
 * Persists chat message records through one ORMLite DAO kept in a static field, which getInstance
 * sets along with the shared helper. Every other method reads these fields, so getInstance must
 * run first; each call replaces the statics and returns one new instance. Session reads and
 * deletes filter on sessionType plus sessionId, while single rows are addressed by their integer
 * id. saveOrUpdate either inserts a bean or rewrites its row through updateMsgRecord, and other
 * methods change a single column, such as the gift state or the open flag. Errors are printed and
 * returned as false or null.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import common.app.base.util.log.AppLogger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.MessageRecordBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据类帮助类
 */
public class MessageRecordDBHelper {
    private static Dao<MessageRecordBean, Integer> daoMsgRecordBean;
    private static MessageRecordDBHelper db;
    private static DatabaseHelper dbHelper;
    private String TAG = MessageRecordDBHelper.class.getSimpleName ();

    private MessageRecordDBHelper () {

    }

    public static MessageRecordDBHelper getInstance(Context context)
            throws SQLException {
        db = new MessageRecordDBHelper ();
        dbHelper = DatabaseHelper.getInstance (context);
        daoMsgRecordBean = dbHelper.getClassDao (MessageRecordBean.class);
        return db;
    }

    /**
    * 根据记录ID判断是否存在
    * @Title isExists
    * @param id
    * @return
    */
    private boolean isExists (int id) {
        try {
            QueryBuilder<MessageRecordBean, Integer> queryBuilder = daoMsgRecordBean
                    .queryBuilder ();
            queryBuilder.where ().eq ("id", id);
            List<MessageRecordBean> list = new ArrayList<MessageRecordBean> ();
            list = queryBuilder.query ();
            // A query error is also reported as false, so saveOrUpdate then tries to insert the
            // bean.
            if (list != null && list.size () > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return false;
    }

    /**
     * 删除所有消息纪录
     * @Title deleteAllRecrodMsg
     * @return
     */
    public boolean deleteAllRecrodMsg () {

        // The builder is created before the try, so this relies on getInstance having set the DAO.
        // With no where clause, the delete removes every row in the table.
        DeleteBuilder<MessageRecordBean, Integer> deleteBuilder = daoMsgRecordBean
                .deleteBuilder ();

        try {
            // delete returns the number of rows removed, so an already empty table still gives
            // true.
            if (deleteBuilder.delete () != -1) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace ();
        }

        return false;
    }

    /**
     * 删除指定班级消息纪录
     * @Title deleteMessageRecordByGroupId
     * @param groupId
     * @return
     */
    public boolean deleteMessageRecordByGroupId (String groupId) {

        try {
            DeleteBuilder<MessageRecordBean, Integer> deleteBuilder = daoMsgRecordBean
                    .deleteBuilder ();
            // Filters on the groupId column only, so rows of any sessionType that carry this
            // groupId are removed.
            deleteBuilder.where ().eq ("groupId", groupId);
            if (deleteBuilder.delete () != -1) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace ();
        }
        return false;
    }

    /**
     * 根据会话类型和会话ID删除消息纪录
     * @Title deleteMsgRecordBySessionId
     * @param sessionId
     * @param sessionType
     * @return
     */
    public boolean deleteMsgRecordBySessionId (String sessionType, String sessionId) {
        // Both conditions must match, so rows of another session type with the same sessionId are
        // kept. The builder is created outside the try, and only SQLException is caught.
        DeleteBuilder<MessageRecordBean, Integer> deleteBuilder = daoMsgRecordBean.deleteBuilder ();
        Where<MessageRecordBean, Integer> where = deleteBuilder.where ();
        try {
            where.eq ("sessionId", sessionId).and ().eq ("sessionType", sessionType);
            if (deleteBuilder.delete () != -1) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace ();
        }
        return false;
    }

    /**
    * 根据会话类型和会话ID获取最近一条显示了发送时间的消息纪录
    * @Title getLastShowSendTimeRecord
    * @param sessionType
    * @param sessionId
    * @return
    */
    public MessageRecordBean getLastShowSendTimeRecord (
            String sessionType, String sessionId) {
        // Returns the newest row of the session that showed its send time, or null if none match
        // or the query fails.
        try {
            QueryBuilder<MessageRecordBean, Integer> queryBuilder = daoMsgRecordBean
                    .queryBuilder ().orderBy ("sendTime", false);
            Where<MessageRecordBean, Integer> where = queryBuilder.where ();
            where.eq ("sessionType", sessionType)
                    .and ().eq ("sessionId", sessionId).and ().eq ("showSendTime", 1);
            // showSendTime is compared with 1, and the descending sendTime order puts the newest
            // match at index 0. When sendTime values tie, the database decides which of them comes
            // first.
            List<MessageRecordBean> list = queryBuilder.query ();
            if (list != null && list.size () > 0) {
                return list.get (0);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * 根据收发信人（单聊）或会话id（群聊）查询全部聊天记录
     * @Title queryAllMessageRecord
     * @param otherId
     * @param sessionType
     * @return
     */
    public List<MessageRecordBean> queryAllMessageRecord (String sessionType, String otherId) {
        // Returns null when the query fails and an empty list when nothing matches. No orderBy is
        // set, so rows come back in the order the database returns them.
        List<MessageRecordBean> list = null;
        try {
            QueryBuilder<MessageRecordBean, Integer> queryBuilder = daoMsgRecordBean
                    .queryBuilder ();
            Where<MessageRecordBean, Integer> where = queryBuilder.where ();
            where.eq ("sessionType", sessionType)
                    .and ().eq ("sessionId", otherId);
            list = new ArrayList<MessageRecordBean> ();
            list = queryBuilder.query ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return list;
    }


    /**
     * Existence is decided by the bean's id, not its messageId. A bean whose id has no stored row
     * is inserted as a new row.
     */
    public void saveOrUpdate (MessageRecordBean bean) {
        try {
            if (daoMsgRecordBean == null) {
                daoMsgRecordBean = dbHelper.getClassDao (MessageRecordBean.class);
            }
            if (isExists (bean.getId ())) {
                // updateMsgRecord rewrites its 22 listed columns. isopen and goodId are not among
                // them, so both keep their stored values.
                updateMsgRecord (bean.getId (), bean);
            } else {
                daoMsgRecordBean.create (bean);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * 更新礼物状态
     * @Title updateGiftState
     * @param goodId
     * @param state
     * @return
     */
    public boolean updateGiftState (String goodId, String state) {
        // The builder is created outside the try, and only SQLException is caught, so this relies
        // on getInstance having run.
        UpdateBuilder<MessageRecordBean, Integer> updateBuilder = daoMsgRecordBean
                .updateBuilder ();

        try {
            // The state is written into the extra column of every row with this goodId.
            // updateMsgRecord also writes extra, so a later full update replaces the state with
            // the bean's extra value.
            updateBuilder.where ().eq ("goodId", goodId);
            updateBuilder.updateColumnValue ("extra", state);
            if (updateBuilder.update () != -1) {
                AppLogger.debug (TAG, "updateGiftState 成功 ");
                return true;
            }
            AppLogger.debug (TAG, "updateGiftState 失败 ");
        } catch (SQLException e) {
            e.printStackTrace ();
        }
        return false;
    }

    public boolean updateOpenState (int id) {
        UpdateBuilder<MessageRecordBean, Integer> updateBuilder = daoMsgRecordBean
                .updateBuilder ();

        try {
            updateBuilder.where ().eq ("id", id);
            // Sets isopen to the string "0" on the single row with this id. If no row has that id,
            // the count is 0, not -1, so the method still returns true.
            updateBuilder.updateColumnValue ("isopen", "0");
            if (updateBuilder.update () != -1) {
                AppLogger.debug (TAG, "updateOpenState 成功 ");
                return true;
            }
            AppLogger.debug (TAG, "updateOpenState 失败 ");
        } catch (SQLException e) {
            e.printStackTrace ();
        }
        return false;
    }

    /**
     * Copies all 22 listed columns from the bean onto the row with this id. Every one of them
     * takes the bean's value, even if the caller filled in only some fields.
     */
    public boolean updateMsgRecord (int id, MessageRecordBean bean) {
        try {
            if (daoMsgRecordBean == null) {
                daoMsgRecordBean = dbHelper.getClassDao (MessageRecordBean.class);
            }
            UpdateBuilder<MessageRecordBean, Integer> updateBuilder = daoMsgRecordBean
                    .updateBuilder ();
            updateBuilder.where ().eq ("id", id);
            updateBuilder.updateColumnValue ("messageId", bean.getMessageId ());
            updateBuilder.updateColumnValue ("sessionId", bean.getSessionId ());
            updateBuilder.updateColumnValue ("senderId", bean.getSenderId ());
            updateBuilder.updateColumnValue ("groupId", bean.getGroupId ());
            updateBuilder.updateColumnValue ("content", bean.getContent ());
            updateBuilder.updateColumnValue ("type", bean.getType ());
            updateBuilder.updateColumnValue ("sendTime", bean.getSendTime ());
            updateBuilder.updateColumnValue ("sessionType", bean.getSessionType ());
            updateBuilder.updateColumnValue ("isMyMessage", bean.getIsMyMessage ());
            updateBuilder.updateColumnValue ("senderJson", bean.getSenderJson ());
            updateBuilder.updateColumnValue ("groupJson", bean.getGroupJson ());
            updateBuilder.updateColumnValue ("status", bean.getStatus ());
            updateBuilder.updateColumnValue ("preview", bean.getPreview ());
            updateBuilder.updateColumnValue ("progress", bean.getProgress ());
            updateBuilder.updateColumnValue ("recordName", bean.getRecordName ());
            updateBuilder.updateColumnValue ("duration", bean.getDuration ());
            updateBuilder.updateColumnValue ("showSendTime", bean.getShowSendTime ());
            updateBuilder.updateColumnValue ("extra", bean.getExtra ());
            updateBuilder.updateColumnValue ("noticeLevel", bean.getNoticeLevel ());
            updateBuilder.updateColumnValue ("subjectType", bean.getSubjectType ());
            updateBuilder.updateColumnValue ("noticeId", bean.getNoticeId ());
            updateBuilder.updateColumnValue ("homeWorkId", bean.getHomeWorkId ());
            // update returns the affected row count, and only -1 is treated as failure.
            if (updateBuilder.update () != -1) {
                AppLogger.debug (TAG, "Update MessageRecordBean 成功 messageId:" + bean.getMessageId ());
                return true;
            }
            AppLogger.debug (TAG, "Update MessageRecordBean 失败 messageId:" + bean.getMessageId ());
        } catch (Exception e) {
            e.printStackTrace ();
        }
        AppLogger.debug (TAG, "Update MessageRecordBean 失败 messageId:" + bean.getMessageId ());
        return false;
    }

}
