/*
 * Static helpers for decoding an image from a path and writing a bitmap to a new JPEG in the app's
 * picture directory.
 */
package cn.teltaren.xxt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.teltaren.xxt.ui.BaseApplication;
import core.app.base.util.image.ImageOptions;

import app.common.storage.AppCacheDirUtil;

import java.io.File;
import java.io.IOException;

/**
 * 相册图片：原样解码，存为图片目录下的临时 JPEG。
 */
public class BitmapUtil {

	public static Bitmap decodeFile(String path) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
		// callers must check the result.
		return BitmapFactory.decodeFile(path);
	}

	/** 存下图片，失败或没有图片时返回 null */
	public static File saveToFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The file is named after the current time in milliseconds. Two saves in the same
		// millisecond get the same name, and the later one overwrites the earlier.
		File file = new File(AppCacheDirUtil.getPictureDir(BaseApplication.getAppContext()),
				System.currentTimeMillis() + ".jpg");
		try {
			ImageOptions.saveBitmap(bitmap, file.getAbsolutePath());
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
