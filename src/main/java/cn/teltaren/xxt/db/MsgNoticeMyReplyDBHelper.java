/*
 * Saves reply beans in the local ORMLite database, grouped by a foreign id string that links them
 * to a parent notice. getInstance must run before the other methods, since it sets the static
 * helper and DAO that all instances share. Each method fetches the DAO again if it is null. Errors
 * are printed rather than thrown.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.NotifyMyHuiFuBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class MsgNoticeMyReplyDBHelper {

    private static Dao<NotifyMyHuiFuBean, Integer> daoReply;
    private static DatabaseHelper dbHelper;

    public static MsgNoticeMyReplyDBHelper getInstance(Context context)
            throws SQLException {
        MsgNoticeMyReplyDBHelper db = new MsgNoticeMyReplyDBHelper();
        dbHelper = DatabaseHelper.getInstance(context);
        daoReply = dbHelper.getClassDao(NotifyMyHuiFuBean.class);
        return db;
    }

    private MsgNoticeMyReplyDBHelper() {

    }

    /**
     * Returns replies whose foreignId equals the argument exactly, an empty list when none match,
     * or null if the query throws.
     */
    public List<NotifyMyHuiFuBean> queryReply(String foreignId) {
        try {
            if (daoReply == null) {
                daoReply = dbHelper
                        .getClassDao(NotifyMyHuiFuBean.class);
            }
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("foreignId", foreignId);
            return daoReply.queryForFieldValuesArgs(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts with create rather than createOrUpdate, so callers must clear the old replies first;
     * MsgNoticeDBHelper does this with deleteReply. Returns the number of rows created, or 0 if an
     * exception was caught.
     */
    public long createReply(NotifyMyHuiFuBean item) {
        try {
            if (daoReply == null) {
                daoReply = dbHelper
                        .getClassDao(NotifyMyHuiFuBean.class);
            }
            return daoReply.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public void deleteReply(String foreignId) {
        try {
            if (daoReply == null) {
                daoReply = dbHelper
                        .getClassDao(NotifyMyHuiFuBean.class);
            }
            DeleteBuilder<NotifyMyHuiFuBean, Integer> builder = daoReply
                    .deleteBuilder();
            // Removes every reply under this foreignId at once; matching nothing is not an error.
            builder.where().eq("foreignId", foreignId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
