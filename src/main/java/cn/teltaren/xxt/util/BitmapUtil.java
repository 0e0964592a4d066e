package cn.teltaren.xxt.util;

import android.graphics.Bitmap;

import core.app.base.util.image.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前缩小图片：按 480x800 采样解码，存为临时 JPEG（调用方用完删除）。
 */
public class BitmapUtil {

	public static Bitmap loadScaledBitmap(String path) {
		return ImageOptions.decodeBitmap(path, 480, 800);
	}

	public static File saveToTempFile(Bitmap bitmap) {
		try {
			File file = File.createTempFile("upload_", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
