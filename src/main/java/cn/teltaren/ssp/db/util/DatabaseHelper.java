package cn.teltaren.ssp.db.util;

import android.content.Context;

import core.app.base.data.security.DbKeys;
import common.app.base.util.log.AppLogger;

import cn.teltaren.ssp.db.ormlite.android.apptools.OpenHelperManager;
import cn.teltaren.ssp.db.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "jxty";

	private static DatabaseHelper dataHelper = null;
	
	// any time you make changes to your database objects, you may have to
	// increase the database version
	public static int DATABASE_VERSION = 1;

	private static final String SUFFIX = ".db";
	
	private static List<Class<?>> list = null;

	public static ConfigRead config = null;
	
	public static String userid;
	
	private static Context mContext;
	
	public DatabaseHelper(Context context) {
		// The file name is built from the static userid when the constructor runs, so userid must
		// be set first; getInstance does this before asking OpenHelperManager for the helper, e.g.
		// userid "7_1" gives "jxty7_1.db".
		super(context, DATABASE_NAME + userid + SUFFIX, null, DATABASE_VERSION);
	}

	/**
	 * Map containing all migrations for the database Key is the Migration
	 * number, value the class that needs to be called.
	 * 
	 */
	private static final SortedMap<Integer, Migration> ALL_MIGRATIONS = new TreeMap<Integer, Migration>();

	// 数据库的升级策略 (参照并仿造ALL_MIGRATIONS实现了其接口Migration)

	private void executeMigrations(SQLiteDatabase db, ConnectionSource connectionSource, Set<Integer> migrationVersion) {
		for (Integer version : migrationVersion) {
			Migration migration = ALL_MIGRATIONS.get(version);

			if (migration == null) {
				continue;
			}

			migration.migrate(db, connectionSource);
			AppLogger.log(new Object[] { "------执行 DatabaseHelper的executeMigrations()方法,迁移的数据库版本号version : " + version });
		}
	}

	// 这是最简单的单例模式的创建方法
	public static DatabaseHelper getInstance(Context context) {
		if (dataHelper == null) {
			synchronized (DatabaseHelper.class) {
				if (dataHelper == null) {
					mContext = context ;
					
					Role role = BaseApplication.getRole();
					userid = role.getUserId() + "_" + role.getUserType();

					// For userid "112_2" no helper is created and null is returned; callers must
					// handle that, and later calls will try again.
					if(!userid.equals("112_2")){
						config = QtsppApplication.getConfig();

						init();
						dataHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
					}
				}
			}
		}

		return dataHelper;
	}
	
	private static void init(){
		// 获取数据库的指定版本
		if(config.getDatabaseVersion() != 0){
			DATABASE_VERSION = config.getDatabaseVersion();
		}
		
		if(config.getDatabaseClass() != null){
			list = config.getDatabaseClass();
		}else{
			list = new ArrayList<Class<?>>();
		}
	}
	
	/** 关闭已打开的用户库（换到 userId_userType 前）；下次 getInstance 按那时的角色打开 */
	public static void exitDb(int userId, int userType) {
		if (dataHelper != null) {
			dataHelper.exitDb();
		}
	}

	public void exitDb() {
		if (null != dataHelper) {
			
			OpenHelperManager.setHelperNull() ;
			// The helper reference is cleared in OpenHelperManager before closing, and dataHelper
			// is reset, so the next getInstance opens a new file for the current user.
			dataHelper.getWritableDatabase(DbKeys.PASSWORD).close();

			DaoManager.clearCache();
			dataHelper = null;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public <T> Dao<T,Integer> getClassDao(Class clazz) throws SQLException{
		// Only classes listed in the config get a DAO; any other class returns null.
		if(list != null && list.contains(clazz)){
			return (Dao<T, Integer>) DatabaseHelper.this.getDao(clazz);
		}else{
			return null;
		}
	}
	

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		StringBuilder sb = new StringBuilder();
		
		try {
			for(Class<?> clazz : list){
				TableUtils.createTable(connectionSource, clazz);
				sb.append(clazz.getName()).append(",");
			}
			
			// On a fresh install every registered migration runs after the tables are created, so
			// each migration has to work on an empty new schema as well.
			executeMigrations(database, connectionSource, ALL_MIGRATIONS.keySet());

			AppLogger.log(new Object[] { "------执行 DatabaseHelper的onCreate()方法--------" });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// subMap includes oldVersion and excludes newVersion, so going from 1 to 3 runs migrations
		// keyed 1 and 2 in ascending order.
		executeMigrations(db, connectionSource, ALL_MIGRATIONS.subMap(oldVersion, newVersion).keySet());

		AppLogger.log(new Object[] { "------执行 DatabaseHelper的onUpgrade()方法---from version " + oldVersion + " to" + newVersion + "-----" });
	}

	public static String getSuffix() {
		return "";
	}
}
