/*
 * Gathers image-loader display settings and small bitmap helpers. The chat and avatar options are
 * built once and kept in static fields, the default set comes from ImageUtil, and several alias
 * methods forward to one implementation. The decode helpers return null instead of throwing, while
 * saveBitmap passes IO errors on to the caller.
 */
package core.app.base.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.utils.ImageUtil;

/**
 * 图片显示配置（universal-image-loader）与图片的解码、保存。
 */
public class ImageOptions {

	/**
	 * Both fields are null until first use; each getter builds its object once and then returns
	 * that same instance.
	 */
	private static DisplayImageOptions chatOptions;
	private static DisplayImageOptions avatarOptions;

	/** 通用图片配置，与 {@link ImageUtil#getDisplayImageOptions()} 相同 */
	public static DisplayImageOptions defaultOptions() {
		return ImageUtil.getDisplayImageOptions();
	}

	/** 同 {@link #defaultOptions()} */
	public static DisplayImageOptions getDefaultOptions() {
		return defaultOptions();
	}

	/** 同 {@link #defaultOptions()} */
	public static DisplayImageOptions createDefault() {
		return defaultOptions();
	}

	/** 聊天图片缩略图：加载中、失败和空地址都显示默认图 */
	public static DisplayImageOptions chatOptions() {
		if (chatOptions == null) {
			// RGB_565 takes two bytes per pixel instead of four, halving memory for these images,
			// and has no alpha channel.
			chatOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.default_image)
					.showImageOnFail(R.drawable.default_image)
					.showImageForEmptyUri(R.drawable.default_image)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return chatOptions;
	}

	/** 头像：加载中、失败和空地址都显示默认头像 */
	public static DisplayImageOptions avatarOptions() {
		if (avatarOptions == null) {
			avatarOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.person_face_img)
					.showImageOnFail(R.drawable.person_face_img)
					.showImageForEmptyUri(R.drawable.person_face_img)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return avatarOptions;
	}

	/**
	 * 从本地文件按目标尺寸缩小采样解码，宽高都不小于 reqWidth x reqHeight 时按 2 的幂缩小。
	 * 文件不能解码时返回 null。
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only reads the image size into outWidth
		// and outHeight and returns no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 file with a 1000x700 request accepts 2 (2000x1500) and 4
		// (1000x750), then stops because 8 would give 500x375, so the file is decoded at sample
		// size 4.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// The second decode reads pixels at the chosen sample size, which the loop always keeps a
		// power of two.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 同 {@link #decodeBitmap(String, int, int)} */
	public static Bitmap decodeBitmapSized(String path, int reqWidth, int reqHeight) {
		return decodeBitmap(path, reqWidth, reqHeight);
	}

	/** 下载网络图片并解码；读取失败或不是图片时返回 null。会阻塞，不能在主线程调用。 */
	public static Bitmap decodeBitmap(String imageUrl) {
		try {
			// The finally closes the stream whether decoding succeeds or throws, and decodeStream
			// returns null for data it cannot decode.
			InputStream in = new URL(imageUrl).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存图片到 path：以 .png 结尾存 PNG，否则存 JPEG（质量 100） */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		// The path is lowercased first, so "a.PNG" also saves as PNG; every other extension is
		// saved as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(path);
		try {
			// Quality 100 has no effect on PNG, which is lossless, and gives the least-compressed
			// JPEG.
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws; the
			// exception still reaches the caller.
			out.close();
		}
	}
}
