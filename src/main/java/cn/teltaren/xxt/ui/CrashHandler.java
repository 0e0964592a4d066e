/*
 * Writes any uncaught exception to a timestamped log file in the app's private files directory. It
 * then either passes the exception on to the handler that was installed before (debug) or closes
 * every activity and kills the process. There is a single lazily created instance, and init must
 * be called on it once, before any crash. init saves the application context and the prior default
 * handler, and uncaughtException relies on both.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃信息写入 files 目录下的 crash-时间.log（设置页可导出），然后退出应用。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Context mContext;
	/** 调试时崩溃日志写完后仍交给系统默认处理 */
	private boolean isDebug;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器。
	 */
	public void init(Context context, boolean isDebug) {
		mContext = context.getApplicationContext();
		this.isDebug = isDebug;
		// The old handler must be read before the next line replaces it; otherwise the saved
		// handler would be this object itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first in both branches, so a debug build still leaves a crash file
		// behind.
		saveCrashLog(ex);
		if (isDebug && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			exitApp();
		}
	}

	/**
	 * 关闭所有界面并结束应用进程。
	 */
	public void exitApp() {
		BaseActivity.finishAll();
		XXTBaseActivity.finishAll();
		Process.killProcess(Process.myPid());
	}

	private void saveCrashLog(Throwable ex) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		// The time here is taken when the log text is built, and the file name below takes its
		// own, so the two can differ by a second.
		writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			writer.println("versionName=" + info.versionName);
			writer.println("versionCode=" + info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// Missing package info only drops the two version lines; the device lines and the
			// stack trace are still written.
			Log.e(TAG, "package info", e);
		}
		writer.println("model=" + Build.MODEL);
		writer.println("sdk=" + Build.VERSION.SDK_INT);
		writer.println();
		ex.printStackTrace(writer);
		writer.close();

		// Names have one-second resolution, and FileOutputStream opens without append, so a crash
		// with the same second's name replaces the existing file.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".log";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(mContext.getFilesDir(), fileName));
			// The log is written as UTF-8 bytes, so non-ASCII message text in the stack trace
			// survives export.
			out.write(text.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + fileName, e);
		} finally {
			// If the file could not be opened, out stays null and there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
