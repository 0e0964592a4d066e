/*
 * Holds one lazily built open helper for the whole process behind a class-wide lock. getHelper
 * constructs it reflectively on first use, and setHelperNull drops it so that the next call builds
 * a fresh one.
 */
package cn.teltaren.ssp.db.ormlite.android.apptools;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 保存唯一的数据库帮助类实例。
 */
public class OpenHelperManager {

	private static OrmLiteSqliteOpenHelper helper;

	/**
	 * 返回帮助类实例，没有时用 (Context) 构造方法创建。
	 */
	public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> openHelperClass) {
		if (helper == null) {
			try {
				Constructor<T> constructor = openHelperClass.getConstructor(Context.class);
				// The application context keeps the long-lived helper from holding on to an
				// activity.
				helper = constructor.newInstance(context.getApplicationContext());
			} catch (Exception e) {
				throw new IllegalStateException("Could not construct instance of helper class " + openHelperClass, e);
			}
		}
		// If the stored helper was built from another class, this cast throws ClassCastException.
		return openHelperClass.cast(helper);
	}

	/**
	 * 丢弃当前实例（切换用户或退出数据库时），下次 getHelper 重新创建。
	 */
	public static synchronized void setHelperNull() {
		helper = null;
	}
}
