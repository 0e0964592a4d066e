/*
 * Saves homework list beans to the local ORMLite database, and reads or deletes them there.
 * getInstance must run first. Each call builds a new instance and refreshes the static database
 * helper and DAO, which every instance shares. Each operation fetches the DAO again if it is null.
 * Any exception is caught and printed rather than thrown, so callers get no error signal.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.HomeworkListBeanTwo;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class HomeWorkDBHelper {
	private static Dao<HomeworkListBeanTwo, Integer> daoHomeWorkbean;
	private static DatabaseHelper dbHelper;
	private static HomeWorkDBHelper db = null;

	public static HomeWorkDBHelper getInstance(Context context)
			throws SQLException {
		db = new HomeWorkDBHelper();
		dbHelper = DatabaseHelper.getInstance(context);
		daoHomeWorkbean = dbHelper.getClassDao(HomeworkListBeanTwo.class);
		return db;
	}

	private HomeWorkDBHelper() {

	}

	public void insertHomeWorkBean(List<HomeworkListBeanTwo> list) {

		// Null or empty input returns without touching the database.
		if (list == null || list.size() == 0) {
			return;
		}
		try {
			if (daoHomeWorkbean == null) {
				daoHomeWorkbean = dbHelper
						.getClassDao(HomeworkListBeanTwo.class);
			}
			Iterator<HomeworkListBeanTwo> iter = list.iterator();
			while (iter.hasNext()) {
				// createOrUpdate inserts a bean or updates the row with the same id, so saving a
				// bean a second time replaces it rather than duplicating it.
				daoHomeWorkbean.createOrUpdate(iter.next());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<HomeworkListBeanTwo> selectHomeWorkBean() {
		List<HomeworkListBeanTwo> lists = null;
		try {
			if (daoHomeWorkbean == null) {
				daoHomeWorkbean = dbHelper
						.getClassDao(HomeworkListBeanTwo.class);
			}
			lists = daoHomeWorkbean.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the DAO lookup or the query throws.
		return lists;
	}

	public void DeleteHomeWorkBean(String id) {
		try {
			if (daoHomeWorkbean == null) {
				daoHomeWorkbean = dbHelper
						.getClassDao(HomeworkListBeanTwo.class);
			}
			DeleteBuilder<HomeworkListBeanTwo, Integer> builder = daoHomeWorkbean
					.deleteBuilder();
			// Deletes by the "id" column; matching no row is not an error.
			builder.where().eq("id", id);
			builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
