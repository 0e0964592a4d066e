/*
 * Stores group rows through one ORMLite DAO kept in static fields. getInstance sets those fields
 * and every other method reads them, so getInstance must be called first; each call creates a new
 * object and replaces the shared helper and DAO. saveOrUpdate looks for a stored row with the
 * bean's groupId, then either inserts the bean or passes that row's id to updateGroupInfo. Errors
 * are printed rather than thrown.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import common.app.base.util.log.AppLogger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.GroupBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupDBHelper {
    private static Dao<GroupBean, Integer> daoGroupBean;
    private static GroupDBHelper db;
    private static DatabaseHelper dbHelper;
    private String TAG = GroupDBHelper.class.getSimpleName ();

    private GroupDBHelper () {

    }

    public static GroupDBHelper getInstance(Context context)
            throws SQLException {

        db = new GroupDBHelper ();
        dbHelper = DatabaseHelper.getInstance (context);
        daoGroupBean = dbHelper.getClassDao (GroupBean.class);
        return db;
    }

    /**
     * A query failure is reported as false, which makes saveOrUpdate insert instead of update.
     */
    private boolean isExists (String groupId) {
        try {
            QueryBuilder<GroupBean, Integer> queryBuilder = daoGroupBean
                    .queryBuilder ();
            queryBuilder.where ().eq ("groupId", groupId);
            List<GroupBean> list = new ArrayList<GroupBean> ();
            list = queryBuilder.query ();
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
     * The match is on groupId, and the update is by the id of the stored row with that groupId.
     */
    public void saveOrUpdate (GroupBean bean) {
        try {
            if (daoGroupBean == null) {
                daoGroupBean = dbHelper.getClassDao (GroupBean.class);
            }
            if (isExists (bean.getGroupId ())) {
                List<GroupBean> stored = daoGroupBean.queryForEq ("groupId", bean.getGroupId ());
                // Only the first stored row is updated. If two rows share groupId "g1", the second
                // keeps its old values. isExists and this query are separate reads, so the group
                // is looked up twice.
                updateGroupInfo (stored.get (0).getId (), bean);
            } else {
                daoGroupBean.create (bean);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }


    /**
     * Overwrites groupId, groupName, groupIcon and groupType on the row with this id, after
     * logging the id. Any update result other than -1 returns true, including zero affected rows;
     * an exception returns false.
     */
    public boolean updateGroupInfo (long id, GroupBean bean) {
        AppLogger.debug (TAG, "Update group info " + id);
        try {
            if (daoGroupBean == null) {
                daoGroupBean = dbHelper.getClassDao (GroupBean.class);
            }
            UpdateBuilder<GroupBean, Integer> updateBuilder = daoGroupBean
                    .updateBuilder ();
            updateBuilder.where ().eq ("id", id);
            updateBuilder.updateColumnValue ("groupId", bean.getGroupId ());
            updateBuilder.updateColumnValue ("groupName", bean.getGroupName ());
            updateBuilder.updateColumnValue ("groupIcon", bean.getGroupIcon ());
            updateBuilder.updateColumnValue ("groupType", bean.getGroupType ());
            if (updateBuilder.update () != -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

        return false;
    }

}
