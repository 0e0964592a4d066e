/*
 * Loads and parses the app configuration through the ConfigRead singleton when the process starts,
 * then restores the saved skin. Each skin maps to a language code, and setSkin both switches the
 * resource locale to that code and persists the skin id in the "skinType" preferences. Static
 * getters expose the parsed config and table-name suffix.
 */
package cn.teltaren.ssp.config;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import cn.teltaren.xxt.config.ConfigRead;

public class QtsppApplication extends Application{
	
	// 数据库表名后缀
	private static String dbTabnameSuffix = "";
	
	private static ConfigRead config;
	
	/**
	 * Filled only in initSkinLanguageMapping, so setSkin must not run before onCreate.
	 */
	private static HashMap<SkinEnum, String> skinLanguageMapping;
	
	public void onCreate() {
		super.onCreate();
		config = ConfigRead.getInstance(this);
		config.parsingConfig();
		initSkinLanguageMapping();
	}

	
	public static ConfigRead getConfig() {
		return config;
	}
	
	public static String getSuffix() {
		return dbTabnameSuffix;
	}
	
	private void initSkinLanguageMapping() {
		skinLanguageMapping = new HashMap<SkinEnum, String>();
		skinLanguageMapping.put(SkinEnum.TEACHER_BLUE, "zh"); // 教师端  蓝
		skinLanguageMapping.put(SkinEnum.PARENT_PURPLE, "jz"); // 家长端 紫
		SharedPreferences sp = getSharedPreferences("skinType", Activity.MODE_PRIVATE);
		// A missing key yields 0, which is TEACHER_BLUE's id, and any unknown stored id also falls
		// back to teacher blue.
		int skinId = sp.getInt("skinId", 0);
		if (skinId == SkinEnum.TEACHER_BLUE.getSkinId()) {
			setSkin(SkinEnum.TEACHER_BLUE);
		} else if (skinId == SkinEnum.PARENT_PURPLE.getSkinId()) {
			setSkin(SkinEnum.PARENT_PURPLE);
		} else {
			setSkin(SkinEnum.TEACHER_BLUE);
		}
	}

	
	public void setSkin(SkinEnum skin) {
		String language = skinLanguageMapping.get(skin);
		Resources resources = getResources();
		Configuration conf = resources.getConfiguration();
		// For example, PARENT_PURPLE maps to "jz", giving locale jz_CN for resource lookup.
		conf.locale = new Locale(language, "CN");
		resources.updateConfiguration(conf, null);
		SharedPreferences sp = getSharedPreferences("skinType", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("skinId", skin.getSkinId());
		// commit writes synchronously before setSkin returns.
		editor.commit();
	}
	
}
