/*
 * Typed get and set helpers over whatever SharedPreferences the subclass returns; getPreferences()
 * is called again on every read and write. Getters return the caller's default when the key is
 * absent, and reading a key stored under another type throws ClassCastException. Setters and
 * clearAllData write with commit(), which blocks until the change is written.
 */
package cn.torsalio.im.preferences;

import android.content.SharedPreferences;

/**
 * 偏好设置的读写基类，子类给出所用的 SharedPreferences
 */
public abstract class IMSharedPreferencesImpl {

	abstract SharedPreferences getPreferences();

	public String getStringConfig(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setStringConfig(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBooleanConfig(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void setBooleanConfig(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public int getIntConfig(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void setIntConfig(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public long getLongConfig(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public void setLongConfig(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	public void clearAllData() {
		getPreferences().edit().clear().commit();
	}
}
