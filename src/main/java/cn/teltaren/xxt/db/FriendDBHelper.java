/*
 * Stores and looks up friend rows through one ORMLite DAO kept in static fields. getInstance must
 * run first, because it sets the shared helper and DAO that every other method reads; each call
 * builds a new object and overwrites those statics. Writes go through saveOrUpdate, which keys on
 * messageId and either inserts the bean or passes each matching row's id to updateFriendInfo.
 * Failures are printed and come back as false, null or a silent return.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.FriendBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FriendDBHelper {
	private static Dao<FriendBean, Integer> daoFriendBean;
	private static FriendDBHelper db;
	private static DatabaseHelper dbHelper;

	private FriendDBHelper () {

	}

	public static FriendDBHelper getInstance (Context context)
			throws SQLException {

		db = new FriendDBHelper ();
		dbHelper = DatabaseHelper.getInstance (context);
		daoFriendBean = dbHelper.getClassDao (FriendBean.class);
		return db;
	}

	/**
	 * A query error is swallowed and reported as false, so saveOrUpdate then takes the insert
	 * branch.
	 */
	private boolean isExists (String messageId) {
		try {
			QueryBuilder<FriendBean, Integer> queryBuilder = daoFriendBean
					.queryBuilder ();
			queryBuilder.where ().eq ("messageId", messageId);
			List<FriendBean> list = new ArrayList<FriendBean> ();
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
	 * Returns the first row whose userId matches, with no ordering applied, or null when nothing
	 * matches or the query fails.
	 */
	public FriendBean queryFriendInfo (String userId) {
		try {
			QueryBuilder<FriendBean, Integer> queryBuilder = daoFriendBean.queryBuilder ();
			queryBuilder.where ().eq ("userId", userId);
			List<FriendBean> list = new ArrayList<FriendBean> ();
			list = queryBuilder.query ();
			if (list != null && list.size () > 0) {
				return list.get (0);
			}
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return null;
	}

	/**
	 * Existence is keyed on messageId, and the update targets every stored row with that
	 * messageId.
	 */
	public void saveOrUpdate (FriendBean bean) {
		try {
			if (daoFriendBean == null) {
				daoFriendBean = dbHelper.getClassDao (FriendBean.class);
			}
			if (isExists (bean.getMessageId ())) {
				List<FriendBean> stored = daoFriendBean.queryForEq ("messageId", bean.getMessageId ());
				// Example: if two stored rows have messageId "m1", both get the bean's userId,
				// userName, userIcon and userType. The bean's own id plays no part here.
				for (FriendBean row : stored) {
					updateFriendInfo (row.getId (), bean);
				}
			} else {
				daoFriendBean.create (bean);
			}
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Rewrites only four columns on the row with this id. messageId is left as stored, so
	 * saveOrUpdate can still find the row by it. Any update result other than -1 returns true,
	 * including zero affected rows.
	 */
	public boolean updateFriendInfo (int id, FriendBean bean) {
		try {
			if (daoFriendBean == null) {
				daoFriendBean = dbHelper.getClassDao (FriendBean.class);
			}
			UpdateBuilder<FriendBean, Integer> updateBuilder = daoFriendBean
					.updateBuilder ();
			updateBuilder.where ().eq ("id", id);
			updateBuilder.updateColumnValue ("userId", bean.getUserId ());
			updateBuilder.updateColumnValue ("userName", bean.getUserName ());
			updateBuilder.updateColumnValue ("userIcon", bean.getUserIcon ());
			updateBuilder.updateColumnValue ("userType", bean.getUserType ());
			if (updateBuilder.update () != -1) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace ();
		}

		return false;
	}

}
