/*
 * Holds process-wide login and account state in static fields: the current Role, the account's
 * role list, class id, session, contact groups and the shared config object. Callers set these
 * through static setters and read them anywhere through static getters. onCreate sets the process
 * up in order: it stores the context, loads ShareData, installs the crash handler, registers a
 * connectivity receiver that keeps NETWORK_TYPE current, and configures the image loader. getRole
 * lazily restores the current role from preferences. Several per-user preference helpers name
 * their file after that role's phone number, so they rely on getRole.
 */
package cn.teltaren.xxt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import app.common.storage.AppCacheDirUtil;
import app.core.lib.common.screen.AppVersionUtil;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.R;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.TextStrPopuWindow;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;
import java.util.Timer;

/**
 * 应用的主要数据状态
 * 
 */
public class BaseApplication extends QtsppApplication {
	/**
	 * Holds the instance that onCreate stores; getBaseApplication returns it and constructs one
	 * under the class lock only when nothing has been stored yet.
	 */
	private static BaseApplication mbaseapplication;

	/**
	 * Created lazily by getShareData, which also loads the config into it once.
	 */
	private static ShareData shareData;

	/** 当前用户角色 */
	private static Role role;
	/** 当前的班级id */
	private static String classId = "";
	
	/**
	 * Empty until setSession is called; isLogin falls back to checking it when no explicit login
	 * flag is set.
	 */
	private static String session = "";
	
	/**
	 * Roles of the logged-in account as given to setItems; getSchoolIds returns an empty string
	 * while this is null.
	 */
	private static List<Role> items;

	private static Context appContext;
	
	/**
	 * Passing true makes the timer thread a daemon, so it does not keep the process alive;
	 * onTerminate cancels it.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Starts as true and changes only through setIsAppOnBackgroud.
	 */
	private boolean isAppOnBackgroud = true;
	/**
	 * Rewritten by setNetworkType on each connectivity broadcast; read directly by other code.
	 */
	public static String NETWORK_TYPE;

	public static Context getAppContext(){
		return appContext;
	}
	public static BaseApplication getBaseApplication(){
		if (mbaseapplication == null) {
			synchronized (BaseApplication.class) {
				if (mbaseapplication == null) {
					mbaseapplication = new BaseApplication();
				}
			}
		}

		return mbaseapplication;
	}

	public static String getClassId(){
		return classId;
	}
	
	public static List<Role> getItems(){
		return items;
	}

	/** 当前账号各角色所在学校的 id，以逗号分隔；没有角色时为空串 */
	public static String getSchoolIds(){
		StringBuilder ids = new StringBuilder();
		if (items != null) {
			for (Role r : items) {
				String id = String.valueOf(r.getSchoolId());
				// The commas around both sides make the check match whole ids only, so "5" is not
				// found inside "15". For school ids 5, 0, 7, 5 the result is "5,7": 0 fails the
				// positive check and the second 5 is a duplicate.
				if (r.getSchoolId() > 0 && !("," + ids + ",").contains("," + id + ",")) {
					ids.append(ids.length() > 0 ? "," : "").append(id);
				}
			}
		}
		return ids.toString();
	}
	/**
	 * Synchronized so that two threads loading the role at once cannot each build a separate
	 * instance.
	 */
	public static synchronized Role getRole(){
		if (role == null) {
			SPreferenceUtil spu = SPreferenceUtil.getInstance(appContext,
					Context.MODE_PRIVATE);

			// The role saved under "CURRENT_ROLE" is read only while the cached field is null;
			// after setRole, the saved value is no longer consulted.
			role = (Role) spu.getSerializable("CURRENT_ROLE");
			// 未保存角色时使用默认角色
			if (role == null) {
				// This fallback means getRole never returns null, which getLoginName and the
				// password helpers depend on.
				role = new Role();
				role.setUserId(112);
				role.setUserType(2);
				role.setLevel(0);
			}
		}
		return role;
	}
	
	public static String getSession(){
		return session;
	}
	/** 进程内的通讯录与配置缓存 */
	public static ContactsCache getContactsCache(){
		return ContactsCache.getInstance();
	}
	/** 新消息通知是否响铃、振动（设置里的消息提醒，未设时关） */
	public boolean isNotifyEnabled(){
		return getSharedPreferences("message.xml", Context.MODE_PRIVATE).getBoolean("message", false);
	}
	/** 当前角色登录用的账号，游客为空串 */
	public static String getLoginName(){
		String account = getRole().getAccount();
		return account == null ? "" : account;
	}
	public synchronized static ShareData getShareData() {
		// The config is copied into ShareData only on first creation; a later setShareData
		// replaces the object without this step.
		if (shareData == null) {
			shareData = ShareData.getInstance();
			shareData.setConfigRead(QtsppApplication.getConfig());
		}
		return shareData;
	}
	private void init(){
		// appContext must be set before getShareData and initCrashHandler, because both read
		// static state that depends on it.
		appContext = this;
		shareData = getShareData();
	}
	private void initCrashHandler(){
		// Relies on init having run first; without shareData the crash handler is not installed.
		if (shareData != null) {
			CrashHandler mCrash = CrashHandler.getInstance();
			mCrash.init(appContext, false);
		}
	}
	/** 通讯录下载后的班级群组（setMcontactsgrouplist 存的） */
	public static List<ContactsGroups> getContactsGroups() {
		return mcontactsgrouplist;
	}
	/** 本应用的版本名 */
	public String getAppVersion() {
		return AppVersionUtil.getVersionName(this);
	}
	public static void setClassId(String classId) {
		BaseApplication.classId = classId;
	}
	
	/** 切换角色前的用户 id 与类型，角色是否已按新角色初始化（旧版角色切换页记下） */
	private static int previousUserId;
	private static int previousUserType;
	private static boolean initialized;

	public static void setPreviousUserId(int userId) {
		previousUserId = userId;
	}

	public static void setPreviousUserType(int userType) {
		previousUserType = userType;
	}

	public static void setInitialized(boolean value) {
		initialized = value;
	}

	public static void setItems(List<Role> items){
		BaseApplication.items = items;
	}
	
	public static void setRole(Role role){
		BaseApplication.role = role;
	}

	/** 通讯录下载后的班级群组 */
	private static List<ContactsGroups> mcontactsgrouplist;

	public static void setMcontactsgrouplist(List<ContactsGroups> list) {
		mcontactsgrouplist = list;
	}
	/** 家委群人数（家委加一位老师） */
	private static int committeeCount;

	public static void setCommitteeCount(int count) {
		committeeCount = count;
	}
	/** 登录用户的班级群个数（广东版消息首页读通讯录后记下） */
	private static int classCount;
	public static void setClassCount(int count) {
		classCount = count;
	}
	public static void setSession(String session){
		BaseApplication.session = session;
	}

	/** MQTT推送服务是否在运行 */
	private static boolean isRunningMqtt;

	public static void setIsrunningMqtt(boolean isRunningMqtt) {
		BaseApplication.isRunningMqtt = isRunningMqtt;
	}

	/** 退出登录的状态：1 为正在退出 */
	private int exitState;

	public void setExitState(int exitState) {
		this.exitState = exitState;
	}

	/** 是否登录：未设时看有没有会话 */
	private Boolean login;

	public Boolean isLogin() {
		// An explicit setLogin value wins, even false with a live session; with login null, a
		// session of "abc" gives true and "" gives false.
		return login != null ? login : !TextUtils.isEmpty(session);
	}

	public void setLogin(Boolean login) {
		this.login = login;
	}

	/** 应用的界面状态：2 为主界面已打开 */
	private int appState;

	public void setAppState(int appState) {
		this.appState = appState;
	}
	
	public void setShareData(ShareData shareData) {
		BaseApplication.shareData = shareData;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// init has to run before initCrashHandler, because the handler is installed only once
		// shareData is set.
		init();
		// 捕捉异常
		initCrashHandler();
		mbaseapplication = this;
		// The receiver is registered for the whole process life and is not unregistered here.
		this.registerReceiver(new NetWorkChangeBroadcastReceiver(),
		new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		initImageLoader();
		final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			builder.detectFileUriExposure();
		}
	}

	/**缓存实现的引擎--universal-image-loader*/
	private void initImageLoader() {
		// RGB_565 uses two bytes per pixel instead of four, and images are downsampled by an
		// integer factor to save memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();

		// Four loader threads, weak-reference memory cache, and disk files named by MD5 in the app
		// cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCache(new WeakMemoryCache())
				.threadPoolSize(4)

				.diskCacheSize(50 * 1024 * 1024).diskCacheFileNameGenerator(
						new Md5FileNameGenerator())
				
				.diskCacheFileCount(10)
				.diskCache(
								new UnlimitedDiskCache(new File(
										AppCacheDirUtil.getCacheDirPath(this))))
						.defaultDisplayImageOptions(defaultOptions).build();

		ImageLoader.getInstance().init(config);
	}

	private void setNetworkType(Context context) {
		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the type becomes "无".
		NetworkInfo networkinfo = conman.getActiveNetworkInfo();
		if (networkinfo == null) {
			NETWORK_TYPE = "无";
		} else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			NETWORK_TYPE = "wifi";
		} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subtype = networkinfo.getSubtype();
			// Mobile subtypes not listed here, and connection types other than Wi-Fi or mobile,
			// leave NETWORK_TYPE at its previous value.
			switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					NETWORK_TYPE = "2g";
				break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					NETWORK_TYPE = "3g";
				break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					NETWORK_TYPE = "4g";
				break;
			}
		}
		AppLogger.debug(new Object[]{"hxd","newworktype:"+NETWORK_TYPE});
	}

	private class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards against any other action delivered to this receiver.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				BaseApplication.this.setNetworkType(context);
			}
		}
	}

	public boolean getIsAppOnBackgroud() {
		return isAppOnBackgroud;
	}

	public void setIsAppOnBackgroud(boolean isAppOnBackgroud) {
		this.isAppOnBackgroud = isAppOnBackgroud;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		timer.cancel();
	}

	public boolean getPasswordState(){
		// Each phone number gets its own preference file, shared by the password flag and dataTime
		// helpers below.
		SharedPreferences mySharedPreferences= getSharedPreferences(getRole().getPhone()+"_password.xml",
				MODE_PRIVATE);
		return mySharedPreferences.getBoolean("password",false);
	}
	public void setPasswordState(boolean pread){
		SharedPreferences mySharedPreferences= getSharedPreferences(getRole().getPhone()+"_password.xml",
				MODE_PRIVATE);
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		editor.putBoolean("password",pread);
		// commit writes synchronously, so the new value is on disk before this method returns.
		editor.commit();
	}

	public long getDataTime(){
		SharedPreferences mySharedPreferences= getSharedPreferences(getRole().getPhone() + "_password.xml",
				MODE_PRIVATE);
		// Returns 0 when no time has been saved for this phone.
		return mySharedPreferences.getLong("dataTime",0);
	}

	public void setDataTime(long dataTime){
		SharedPreferences mySharedPreferences= getSharedPreferences(getRole().getPhone()+"_password.xml",
				MODE_PRIVATE);
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		editor.putLong("dataTime",dataTime);
		editor.commit();
	}

	/**
	 * 判断字符串是否包含敏感词汇
	 */
	public boolean isContainSensitive(View view, String str) {
		String strDefault = getResources().getString(R.string.sensitive_str);
		// The saved comma-separated list takes priority; the bundled resource list is used only
		// when nothing is saved under "SENSITIVE_WORDS".
		String[] sensitiveWords = SPreferenceUtil.getInstance(appContext, Context.MODE_PRIVATE).getString("SENSITIVE_WORDS", strDefault).split(",");
		boolean result = false;
		String match = "";
		if (!TextUtils.isEmpty(str)) {
			for (String tmp : sensitiveWords) {
				// Stops at the first word found, so the popup names only one match even if several
				// are present.
				if (str.contains(tmp)) {
					match = tmp;
					result = true;
					break;
				}
			}
		}
		if (result) {
			// The warning popup is anchored below the given view.
			new TextStrPopuWindow(BaseApplication.getAppContext(), "对不起,你填写的("
					+ " " + match + " )文字包含了不合适发表的内容，请修改了再提交!").showAsDropDown(view);
		}
		return result;
	}

}
