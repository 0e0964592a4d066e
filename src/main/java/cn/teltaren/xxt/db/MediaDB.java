/*
 * Reads image and audio rows that are linked to a parent record through their foreign_id column.
 * getInstance sets the shared static helper and both DAOs. Each query fetches its DAO again from
 * that helper if the field is null.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class MediaDB {

	private static DatabaseHelper dbHelper;
	private static Dao<Image, Integer> daoImage;
	private static Dao<Audio, Integer> daoAudio;
	private static MediaDB mediaDB;

	private MediaDB() {
	}

	public static MediaDB getInstance(Context context) throws SQLException {
		mediaDB = new MediaDB();
		dbHelper = DatabaseHelper.getInstance(context);
		daoImage = dbHelper.getClassDao(Image.class);
		daoAudio = dbHelper.getClassDao(Audio.class);
		return mediaDB;
	}

	public List<Audio> queryAudio(String foreign_id) {
		try {
			if (daoAudio == null) {
				daoAudio = dbHelper.getClassDao(Audio.class);
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("foreign_id", foreign_id);
			// queryForFieldValuesArgs passes the value as a bound argument, so a foreign_id
			// containing quotes is matched literally. Any failure returns null rather than an
			// empty list.
			return daoAudio.queryForFieldValuesArgs(hashMap);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Image> queryImage(String foreign_id) {
		try {
			if (daoImage == null) {
				daoImage = dbHelper.getClassDao(Image.class);
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("foreign_id", foreign_id);
			// Runs the same lookup against the image table. Callers must handle null on failure
			// and an empty list when nothing matches.
			return daoImage.queryForFieldValuesArgs(hashMap);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
