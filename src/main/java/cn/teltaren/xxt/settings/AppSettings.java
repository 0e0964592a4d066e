/*
 * Holds constants for ad targets and user types, and reads boolean switches from the private
 * "app_settings" preferences file. The singleton holds no state of its own; getBoolean looks the
 * file up on each call.
 */
package cn.teltaren.xxt.settings;

import android.content.Context;

/**
 * 应用设置：广告跳转的页面动作、身份类型常量，以及保存在 "app_settings" 里的开关。
 */
public class AppSettings {

	/** 广告可跳转的页面（redirectUrl 为其 action） */
	public static final String ACTION_CLASSFULL = "cn.teltaren.xxt.ClassFullActivity";
	public static final String ACTION_WTHLIST = "cn.teltaren.xxt.WthListActivity";
	public static final String ACTION_VOICEMSGDETAIL = "cn.teltaren.xxt.VoiceMsgDetailActivity";
	public static final String ACTION_SUBJECTTEACHER = "cn.teltaren.xxt.SubjectTeacherActivity";
	public static final String ACTION_PHOTOLIST = "cn.teltaren.xxt.PhotoListActivity";

	/** 身份类型（1 老师、2 家长之外） */
	public static final int user_type_group_manager = 4;
	public static final int user_type_class_manager = 5;
	public static final int user_type_alumni = 6;
	/** 科任老师的 subjectId */
	public static final int user_subject_teacher = 1;

	private static AppSettings instance;

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		// Returns defValue when the key has never been written.
		return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
}
