/*
 * Keeps one SPreferenceUtil per store index in a static array, each wrapping a private
 * SharedPreferences file named in FILE_NAMES. Store 2's file name also carries the current role's
 * user id and type. Its cached instance keeps that file until setRoleSP2Null clears it, so a role
 * switch must call setRoleSP2Null before the next getInstance. Setters commit synchronously.
 * Objects and lists are stored as Base64 text of their Java serialization, and reads return null
 * when nothing readable is stored.
 */
package cn.teltaren.xxt.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * SharedPreferences 封装，分四个存储：
 * 0 应用（登录信息、当前角色、首次打开等），1 隐私密码与引导，
 * 2 当前角色的数据（文件名随角色变化，切换角色后由 setRoleSP2Null 重新打开），3 设置。
 */
public class SPreferenceUtil {

	private static final String[] FILE_NAMES = { "sp_app", "sp_password", "sp_role", "sp_setting" };

	/** 存储 2 按角色区分 */
	private static final int ROLE_STORE = 2;

	/**
	 * Filled lazily by getInstance under the class lock. setRoleSP2Null takes the same lock
	 * because it is static synchronized.
	 */
	private static final SPreferenceUtil[] instances = new SPreferenceUtil[FILE_NAMES.length];

	private final SharedPreferences sp;

	private SPreferenceUtil(Context context, String fileName) {
		// The application context is stored, so a cached instance keeps no reference to the
		// calling activity.
		sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * @param store 存储序号 0..3
	 */
	public static SPreferenceUtil getInstance(Context context, int store) {
		// store must be 0..3, or this line throws ArrayIndexOutOfBoundsException.
		String fileName = FILE_NAMES[store];
		if (store == ROLE_STORE) {
			// 角色在加锁前读取：BaseApplication.getRole 自身会获取存储 0
			Role role = BaseApplication.getRole();
			// E.g. user 42 of type 1 opens "sp_role_42_1". The name is built on every call but
			// used only when the slot is empty, so until the slot is cleared the earlier role's
			// file stays in use.
			fileName = fileName + "_" + role.getUserId() + "_" + role.getUserType();
		}
		synchronized (SPreferenceUtil.class) {
			if (instances[store] == null) {
				instances[store] = new SPreferenceUtil(context, fileName);
			}
			return instances[store];
		}
	}

	/**
	 * 切换角色后置空角色存储，下次获取时按新角色打开。
	 */
	public static synchronized void setRoleSP2Null() {
		instances[ROLE_STORE] = null;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public Set<String> getStringSet(String key, Set<String> defValues) {
		return sp.getStringSet(key, defValues);
	}

	public void setStringSet(String key, Set<String> values) {
		sp.edit().putStringSet(key, values).commit();
	}

	/**
	 * 保存可序列化对象（Java 序列化后 Base64 存为字符串）。
	 */
	public void setSerializable(String key, Serializable value) {
		sp.edit().putString(key, encode(value)).commit();
	}

	/**
	 * 读取 setSerializable 保存的对象，没有或无法读取时返回 null。
	 */
	public Object getSerializable(String key) {
		return decode(sp.getString(key, null));
	}

	/**
	 * 保存列表（元素须可序列化）。
	 */
	public void setListSharePreferences(String key, List<? extends Serializable> list) {
		// Copied into an ArrayList so the serialized value is a concrete ArrayList whatever List
		// type the caller passes. A null list stays null.
		ArrayList<Serializable> copy = list == null ? null : new ArrayList<Serializable>(list);
		setSerializable(key, copy);
	}

	/**
	 * 读取 setListSharePreferences 保存的列表，没有或无法读取时返回 null。
	 */
	public List<?> getListSharePreferences(String key) {
		// The cast throws ClassCastException if the key holds a non-list object written by
		// setSerializable.
		return (List<?>) getSerializable(key);
	}

	private static String encode(Serializable value) {
		if (value == null) {
			// Null is passed on, so setSerializable writes a null string for a null value.
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object decode(String text) {
		// A missing key and an empty string both read as null.
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object value = ois.readObject();
			ois.close();
			return value;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
