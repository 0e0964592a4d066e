/*
 * Resolves the app's cache folders and clears them. Every path starts at rootDir, which prefers
 * the external cache directory and falls back to the internal one, so results can change if
 * storage is mounted or removed between calls. subDir builds the named folders under that root and
 * creates them on demand. The clear methods hand a folder to deleteFiles, which removes only the
 * files directly inside it.
 */
package app.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存目录。根目录在外部存储可用时为应用的外部缓存目录，否则为内部缓存目录：
 * <pre>
 * 根目录/              保存的网页图片、压缩后的图片等
 * 根目录/imagecache/   图片加载器的磁盘缓存和下载的聊天文件
 * 根目录/picture/      拍照、裁剪的图片
 * 根目录/audio/        下载的语音和自己录的语音（录音器 AudioUtility 写在这里）
 * 根目录/document/     文档
 * </pre>
 * 取目录的方法会创建尚不存在的目录。
 */
public class AppCacheDirUtil {

	private static final String IMAGE_CACHE = "imagecache";
	private static final String PICTURE = "picture";
	private static final String AUDIO = "audio";
	private static final String DOCUMENT = "document";

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 缓存根目录 */
	public static String getCacheDir(Context context) {
		return rootDir(context).getAbsolutePath();
	}

	/** 缓存根目录，末尾带分隔符 */
	public static String getCachePath(Context context) {
		return getCacheDir(context) + File.separator;
	}

	/** 图片加载器的磁盘缓存目录 */
	public static String getCacheDirPath(Context context) {
		return subDir(context, IMAGE_CACHE).getAbsolutePath();
	}

	public static String getPictureDir(Context context) {
		return subDir(context, PICTURE).getAbsolutePath();
	}

	public static String getAudioCacheDir(Context context) {
		return subDir(context, AUDIO).getAbsolutePath();
	}

	public static String getAudioDir(Context context) {
		return getAudioCacheDir(context);
	}

	/** 自己录的语音：与下载的语音同一目录 */
	public static String getRecordDir(Context context) {
		return getAudioCacheDir(context);
	}

	public static boolean clearDocCache(Context context) {
		// Goes through subDir, so clearing a missing folder first creates it and then reports
		// true.
		return deleteFiles(subDir(context, DOCUMENT), false);
	}

	public static boolean clearAudioCache(Context context) {
		// Records and downloaded audio share one folder, so this method and clearAudioRecords
		// delete the same files.
		return deleteFiles(subDir(context, AUDIO), false);
	}

	public static boolean clearAudioRecords(Context context) {
		return deleteFiles(subDir(context, AUDIO), false);
	}

	/** 图片加载器的磁盘缓存 */
	public static boolean clearImageCache(Context context) {
		return deleteFiles(subDir(context, IMAGE_CACHE), false);
	}

	/** 拍照、裁剪的图片 */
	public static boolean clearImageRecords(Context context) {
		return deleteFiles(subDir(context, PICTURE), false);
	}

	/** 根目录下保存的图片文件 */
	public static boolean clearImageFiles(Context context) {
		// Runs on the root with imagesOnly set, so the named sub-folders and any non-image files
		// there are left alone.
		return deleteFiles(rootDir(context), true);
	}

	private static File rootDir(Context context) {
		File dir = null;
		if (isExternalStorageAvailable()) {
			dir = context.getExternalCacheDir();
		}
		// getExternalCacheDir is null when the storage cannot be used after all.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	private static File subDir(Context context, String name) {
		File dir = new File(rootDir(context), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Deletes the plain files directly in dir (sub-folders are kept); with imagesOnly, only
	 * .jpg/.jpeg/.png files. True when every file meant for deletion is gone.
	 */
	private static boolean deleteFiles(File dir, boolean imagesOnly) {
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or unreadable. That case counts as
		// nothing left to delete.
		if (files == null) {
			return true;
		}
		boolean allDeleted = true;
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			// Lower-casing makes the suffix check case-insensitive, so "Photo.JPG" matches ".jpg".
			String name = file.getName().toLowerCase();
			if (imagesOnly && !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				continue;
			}
			if (!file.delete()) {
				// A failed delete does not stop the loop: the remaining files are still tried, and
				// the result becomes false.
				allDeleted = false;
			}
		}
		return allDeleted;
	}
}
