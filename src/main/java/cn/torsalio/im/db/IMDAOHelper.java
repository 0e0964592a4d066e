/*
 * Opens a per-account xUtils SQLite database and keeps one shared helper for it, offering table
 * creation and dropping, an upgrade hook, and transactional execution of raw SQL lists. The
 * constructor creates the message table right after opening, so a helper can be used as soon as
 * getInstance returns. close must be the last call on an object, since it nulls the handle and
 * clears the shared instance so the next getInstance opens a fresh one.
 */
package cn.torsalio.im.db;

import android.content.Context;
import android.text.TextUtils;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.preferences.IMAppPreferences;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 公用数据对象，用于创建表结构
 */
public class IMDAOHelper implements IMDAOConstants,DbUtils.DbUpgradeListener {

	private static IMDAOHelper instance = null;
	
	public DbUtils mDBUtils;
	
	protected IMDAOHelper(Context context){
		// The database name embeds the current account id, so each account gets its own file; it
		// opens at version 1 with this object as the upgrade listener.
		mDBUtils = DbUtils.create(context, "torsalio_im_sdk_"+IMAppPreferences.getInstance(context).getAccountId(),1, this);
		mDBUtils.configAllowTransaction(true);
		createTable();
	}

	public static IMDAOHelper getInstance(Context context){
		if(instance==null){
			synchronized (IMDAOHelper.class) {
				if(instance==null){
					// Double-checked creation: the class lock lets only one thread construct the
					// helper when several call at once.
					instance = new IMDAOHelper(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 创建表
	 */
	public synchronized void createTable(){
		if(mDBUtils!=null){
			try {
				mDBUtils.createTableIfNotExist(IMMessageEntity.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除表
	 */
	public synchronized void dropTable(){
		if(mDBUtils!=null){
			try {
				mDBUtils.dropTable(IMMessageEntity.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void dropDB(){
		if(mDBUtils!=null){
			try {
				mDBUtils.dropDb();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		try {
			// Runs whenever the stored version is below the requested one and adds one text column
			// to im_message without looking at oldVersion.
			db.execNonQuery("alter table im_message add column TEST_COLUMN_PROVINCENAME TEXT;");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void dropTable(Class<?> clazz){
		try {
			mDBUtils.dropTable(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized void execNonQueryWithInsert(Context context,List<String> sqlList) throws DbException{
		getInstance(context).mDBUtils.getDatabase().beginTransaction();
		try{
			for(String sql : sqlList){
				// Only non-empty statements starting with upper-case INSERT run, and the rest are
				// skipped silently. A DbException skips setTransactionSuccessful, so
				// endTransaction rolls back every insert in the list.
				if(!TextUtils.isEmpty(sql) && sql.startsWith("INSERT")){
					mDBUtils.execNonQuery(sql);
				}
			}
			getInstance(context).mDBUtils.getDatabase().setTransactionSuccessful();
		} finally {
			getInstance(context).mDBUtils.getDatabase().endTransaction();
		}
	}
	
	public synchronized void execNonQueryWithDelete(Context context,List<String> sqlList) throws DbException{
		getInstance(context).mDBUtils.getDatabase().beginTransaction();
		try{
			for(String sql : sqlList){
				if(!TextUtils.isEmpty(sql) && sql.startsWith("DELETE")){
					mDBUtils.execNonQuery(sql);
				}
			}
			getInstance(context).mDBUtils.getDatabase().setTransactionSuccessful();
		} finally {
			getInstance(context).mDBUtils.getDatabase().endTransaction();
		}
	}
	
	public synchronized void close(){
		mDBUtils.close();
		mDBUtils = null;
		synchronized (IMDAOHelper.class) {
			// Clears the shared reference only if it points to this object, so closing a subclass
			// instance leaves the helper singleton in place.
			if(instance==this){
				instance = null;
			}
		}
	}
}
