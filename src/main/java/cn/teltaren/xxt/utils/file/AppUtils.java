/*
 * Both directory methods go through dir, so they share the same base and fallback.
 */
package cn.teltaren.xxt.utils.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的图片、音频目录（应用的外部文件目录下，不存在时创建），外部存储是否可用。
 */
public class AppUtils {

	public static String getImageDir(Context context) {
		return dir(context, "image");
	}

	public static String getAudioDir(Context context) {
		return dir(context, "audio");
	}

	/** 外部存储可用 */
	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static String dir(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead; mkdirs on an existing directory does nothing.
		File dir = new File(base == null ? context.getFilesDir() : base, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
