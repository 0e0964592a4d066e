/*
 * Caches the discovery app lists and ads in a small SQLite file, with each bean stored as one JSON
 * text row. Every save replaces the whole previous set for that list inside a single transaction,
 * and every query parses the rows back into beans. The cp table holds two separate lists, told
 * apart by the recent column (1 for recently used, 0 for the app list). The ads table holds one
 * list.
 */
package cn.teltaren.xxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.FoundAdsBean;
import cn.teltaren.xxt.bean.FoundCpBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现/学习应用与广告的本地缓存：每条存为一行 JSON，recent 区分“最近使用”（1）与应用列表（0）。
 */
public class CpDbHelper extends SQLiteOpenHelper {
	private static CpDbHelper instance;

	private CpDbHelper(Context context) {
		// The schema version is 1. onCreate builds both tables the first time the file is opened.
		super(context, "found_cp.db", null, 1);
	}

	/**
	 * A single instance per process, built on the application context so it outlives any activity.
	 */
	public static synchronized CpDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CpDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key column, so rows are told apart only by the recent flag and stored in
		// insertion order.
		db.execSQL("CREATE TABLE cp (recent INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE ads (json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<FoundCpBean> queryCps(boolean recent) throws SQLException {
		// The boolean maps to the stored flag, so true reads the rows saved with recent = 1.
		return query("cp", "recent = ?", new String[] { recent ? "1" : "0" }, FoundCpBean.class);
	}

	public void saveCps(List<FoundCpBean> list, boolean recent) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction, so readers see either the old list or
		// the new one, never a half-written mix.
		db.beginTransaction();
		try {
			// Only rows of the same kind are cleared. Saving the recent list leaves the app list
			// alone, and the reverse also holds.
			db.delete("cp", "recent = ?", new String[] { recent ? "1" : "0" });
			for (FoundCpBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("recent", recent ? 1 : 0);
				values.put("json", FastJsonUtil.toJSONString(bean));
				db.insert("cp", null, values);
			}
			// If this line is not reached, for example because serialization throws,
			// endTransaction rolls back and the previous rows stay.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<FoundAdsBean> queryAds() throws SQLException {
		return query("ads", null, null, FoundAdsBean.class);
	}

	public void saveAds(List<FoundAdsBean> list) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The whole ads table is cleared, because ads form a single list.
			db.delete("ads", null, null);
			for (FoundAdsBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("json", FastJsonUtil.toJSONString(bean));
				db.insert("ads", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<FoundCpBean> getCpList() throws SQLException {
		// Same as queryCps(false), the non-recent app list.
		return queryCps(false);
	}

	public void saveCpList(List<FoundCpBean> list) throws SQLException {
		saveCps(list, false);
	}

	public List<FoundAdsBean> getAdsList() throws SQLException {
		return queryAds();
	}

	public void saveAdsList(List<FoundAdsBean> list) throws SQLException {
		saveAds(list);
	}

	private <T> List<T> query(String table, String where, String[] args, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		// Only the json column is read. Rows come back in SQLite's natural order, with no ORDER
		// BY.
		Cursor cursor = getReadableDatabase().query(table, new String[] { "json" }, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Each row is parsed into the caller's class with FastJsonUtil. The cursor is
				// closed in finally even if parsing throws.
				list.add(FastJsonUtil.parseObject(cursor.getString(0), clazz));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
