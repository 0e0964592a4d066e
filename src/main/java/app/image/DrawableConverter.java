/*
 * Prepares images for the app: compressImage decodes a photo at a bounded size, then re-encodes it
 * as JPEG at falling quality until it fits under MAX_SIZE_KB, and writes the result into the app
 * cache directory. The other two methods convert between Drawable and Bitmap without touching
 * files.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.storage.AppCacheDirUtil;
import core.app.base.util.image.ImageOptions;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;

public class DrawableConverter {
	private static final String TAG ="BitmapUtils";

	/** 图片最大大小为200KB **/
	private static final int MAX_SIZE_KB = 200;

	/**
	 * Returns null only when picPath is null, after showing a toast; otherwise it returns the
	 * target File even when an IOException stopped the write partway.
	 */
	public static File compressImage(Context context, String picPath) {
		File smallFile = null;

		if (picPath != null) {

			try {

				// 获取原始图片
				File bigFile = new File(picPath);
				AppLogger
						.debug(new Object[] {TAG, "原始图片大小: " + bigFile.length() / 1024 + "KB" });

				// The output name is the source name with a "small_" prefix, so compressing two
				// files with the same name overwrites the earlier result.
				smallFile = new File(AppCacheDirUtil.getCacheDir(context), "small_" + bigFile.getName());

				AppLogger.debug(new Object[]{TAG, "compressedImage: smallFile.name:" + smallFile.getName()});

				// 获取图片
				Bitmap image = ImageOptions.decodeBitmap(picPath, 480, 800);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality starts at 100 and drops by 10 per round; the loop stops once quality
				// reaches 10, so there are at most nine re-encodes and the final file can still
				// exceed MAX_SIZE_KB.
				int options = 100;
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				AppLogger.debug(new Object[]{TAG, "转化后图片大小: " + baos.size() / 1024 + "KB"});
				while (options > 10
						&& baos.toByteArray().length / 1024 > MAX_SIZE_KB) {

					// Clearing the buffer first leaves only the newest encoding in it, so the file
					// receives a single JPEG.
					baos.reset();
					options -= 10;
					// 按照options压缩,并输出到baos中
					image.compress(Bitmap.CompressFormat.JPEG, options, baos);

				}

				// 本地文件输出流
				FileOutputStream fos = new FileOutputStream(smallFile);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				AppLogger.debug(new Object[]{TAG, "压缩图片大小:" + smallFile.length() / 1024 + "KB"});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
		    ToastUtil.show(context, "请先点击拍照按钮拍摄照片");
		}
		return smallFile;
	}

	/**
	 * Drawable转Bitmap
	 * 
	 * @param d
	 *            图片
	 * @return bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable d) {

		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();

		} else if (d instanceof NinePatchDrawable) {
			// A BitmapDrawable hands back its own bitmap, a nine-patch is rendered at its
			// intrinsic size, and any other Drawable type yields null; opaque drawables get
			// RGB_565 to save memory, while others keep alpha with ARGB_8888.
			Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
					d.getIntrinsicHeight(),
					d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Without bounds the drawable would not fill the new bitmap; the call also leaves
			// these bounds set on the caller's drawable.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(canvas);
			return bitmap;

		} else {
			return null;

		}
	}
	/**
	 * Bitmap转Drawable
	 * 
	 * @param context
	 * @param bitmap
	 * @return drawable
	 */
	public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
		Drawable drawable;
		drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}
}
