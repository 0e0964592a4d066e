/*
 * Keeps the push red-dot records in the current user's database through ORMLite. There is one
 * record per sessionId, upserted on each push, and unread counts are summed or cleared by jump
 * type. getInstance must be called first, because it binds the static DAO the other methods use.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.TrackPointBean;

import java.sql.SQLException;

/**
 * 推送红点记录数据帮助类
 */
public class TrackPointDBHelper {

    /**
     * Static and rebound on each getInstance call, so every instance uses the latest DAO.
     */
    private static Dao<TrackPointBean, Integer> daoTrackPoint;
    private static TrackPointDBHelper db;
    private static DatabaseHelper dbHelper;

    private TrackPointDBHelper() {
    }

    public static TrackPointDBHelper getInstance(Context context) throws SQLException {
        db = new TrackPointDBHelper();
        dbHelper = DatabaseHelper.getInstance(context);
        daoTrackPoint = dbHelper.getClassDao(TrackPointBean.class);
        return db;
    }

    /**
     * 会话ID已存在时更新该记录，否则新增。
     */
    public void saveOrUpdate(TrackPointBean bean) throws SQLException {
        // Only the first row with this sessionId is checked to choose between insert and update.
        TrackPointBean old = daoTrackPoint.queryBuilder().where().eq("sessionId", bean.getSessionId()).queryForFirst();
        if (old == null) {
            daoTrackPoint.create(bean);
            return;
        }
        UpdateBuilder<TrackPointBean, Integer> updateBuilder = daoTrackPoint.updateBuilder();
        // The update touches every row with this sessionId and rewrites only these four columns.
        // sessionId and the primary key stay unchanged.
        updateBuilder.where().eq("sessionId", bean.getSessionId());
        updateBuilder.updateColumnValue("messageId", bean.getMessageId());
        updateBuilder.updateColumnValue("unreadCount", bean.getUnreadCount());
        updateBuilder.updateColumnValue("type", bean.getType());
        updateBuilder.updateColumnValue("url", bean.getUrl());
        updateBuilder.update();
    }

    /**
     * 某一跳转类型的未读数。
     */
    public int findUnreadMsgCount(int type) throws SQLException {
        // The type is passed as a string argument and compared against the stored type column. The
        // sum is narrowed from long to int.
        return (int) daoTrackPoint.queryRawValue(
                "select sum(unreadCount) from " + daoTrackPoint.getTableName() + " where type = ?",
                String.valueOf(type));
    }

    /**
     * 某一跳转类型的未读数清零。
     */
    public void setUnReadCountToZeroByType(int type) throws SQLException {
        UpdateBuilder<TrackPointBean, Integer> updateBuilder = daoTrackPoint.updateBuilder();
        updateBuilder.where().eq("type", type);
        // Zeroes the count of every record of this type.
        updateBuilder.updateColumnValue("unreadCount", 0);
        updateBuilder.update();
    }

    /**
     * 某一跳转类型下某条消息的未读数清零。
     */
    public void markRead(int type, String messageId) throws SQLException {
        UpdateBuilder<TrackPointBean, Integer> updateBuilder = daoTrackPoint.updateBuilder();
        // A row is cleared only when both the type and the messageId match. A matching messageId
        // under another type is left alone.
        updateBuilder.where().eq("type", type).and().eq("messageId", messageId);
        updateBuilder.updateColumnValue("unreadCount", 0);
        updateBuilder.update();
    }
}
