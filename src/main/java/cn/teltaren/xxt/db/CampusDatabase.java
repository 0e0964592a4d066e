/*
 * Caches the circle feed in a per-user SQLite file named after the current role's user id and
 * type. getInstance rebuilds the helper whenever the role changes, so each account reads only its
 * own file. Objects are stored whole as JSON text and parsed back on read. campus_list keeps a
 * single row with id 1 for the latest feed, while news and circle rows are upserted by key with
 * replace.
 */
package cn.teltaren.xxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.CampusList;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 家校圈的本地缓存（每个角色一个库）：最近一次的动态列表、动态（按 circleId 区分所在列表）、兴趣圈子。
 */
public class CampusDatabase extends SQLiteOpenHelper {

	private static CampusDatabase instance;

	private final String owner;

	private CampusDatabase(Context context, String owner) {
		super(context, "campus_" + owner + ".db", null, 1);
		this.owner = owner;
	}

	/**
	 * Throws when no role is set. A role change replaces the singleton, and callers that kept an
	 * older instance still use the previous account's file.
	 */
	public static synchronized CampusDatabase getInstance(Context context) throws SQLException {
		Role role = BaseApplication.getRole();
		if (role == null) {
			throw new SQLException("no role");
		}
		// For example, user 42 of type 2 gives owner 42_2 and the file campus_42_2.db.
		String owner = role.getUserId() + "_" + role.getUserType();
		if (instance == null || !instance.owner.equals(owner)) {
			instance = new CampusDatabase(context.getApplicationContext(), owner);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE campus_list (id INTEGER PRIMARY KEY, json TEXT)");
		// The key is (id, circle_id), so the same post can be cached once for each circle it
		// appears in.
		db.execSQL("CREATE TABLE news (id INTEGER, circle_id INTEGER, json TEXT, PRIMARY KEY (id, circle_id))");
		db.execSQL("CREATE TABLE circle (id INTEGER PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存列表的人数和其中的动态 */
	public void saveCampusList(CampusList list) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Always row 1, so replace overwrites the previous feed instead of adding another.
		values.put("id", 1);
		values.put("json", FastJsonUtil.toJSONString(list));
		db.replace("campus_list", null, values);
		// Each item is also upserted into news; nothing here removes older posts, so news can hold
		// more than the current list.
		if (list.getItems() != null) {
			for (CampusNews news : list.getItems()) {
				updateCampusNews(news);
			}
		}
	}

	public CampusList getCampusList() {
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM campus_list WHERE id = ?", new String[] { "1" });
		try {
			// Returns null when no feed has been saved yet.
			return c.moveToFirst() ? FastJsonUtil.parseObject(c.getString(0), CampusList.class) : null;
		} finally {
			c.close();
		}
	}

	/** 保存或更新一条动态 */
	public void updateCampusNews(CampusNews news) {
		ContentValues values = new ContentValues();
		values.put("id", news.getId());
		values.put("circle_id", news.getCircleId());
		values.put("json", FastJsonUtil.toJSONString(news));
		// replace deletes any row with the same (id, circle_id) and then inserts the new one.
		getWritableDatabase().replace("news", null, values);
	}

	public ArrayList<CampusNews> getCampusNewsList() {
		ArrayList<CampusNews> list = new ArrayList<CampusNews>();
		// Reads across all circles, highest id first; a post cached under two circles appears
		// twice.
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM news ORDER BY id DESC", null);
		try {
			while (c.moveToNext()) {
				list.add(FastJsonUtil.parseObject(c.getString(0), CampusNews.class));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 同 {@link #getCampusNewsList()} */
	public ArrayList<CampusNews> getCachedNews() {
		return getCampusNewsList();
	}

	/** 同 {@link #getCampusNewsList()} */
	public ArrayList<CampusNews> getNewsList() {
		return getCampusNewsList();
	}

	/** 同 {@link #getCampusNewsList()} */
	public ArrayList<CampusNews> getCampusNews() {
		return getCampusNewsList();
	}

	/** 保存或更新一个兴趣圈子 */
	public void saveCircle(SquareBean circle) {
		ContentValues values = new ContentValues();
		values.put("id", circle.getId());
		values.put("json", FastJsonUtil.toJSONString(circle));
		getWritableDatabase().replace("circle", null, values);
	}

	/** 同 {@link #saveCircle(SquareBean)} */
	public void insertSquare(SquareBean circle) {
		saveCircle(circle);
	}

	public List<SquareBean> queryCircles() throws SQLException {
		List<SquareBean> list = new ArrayList<SquareBean>();
		// Ordered by circle id, ascending; the JSON is parsed back into a SquareBean per row.
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM circle ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				list.add(FastJsonUtil.parseObject(c.getString(0), SquareBean.class));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
