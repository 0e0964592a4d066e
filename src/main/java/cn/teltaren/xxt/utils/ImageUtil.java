package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * image操作类
 */
public class ImageUtil {
	
	private static DisplayImageOptions options;
	
	/**
	 * Built on first call and shared afterwards; every placeholder, failure and empty-uri case
	 * shows the same album image, with memory and disk caching on.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			// 显示图片的配置
			options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.showImageOnFail(R.drawable.album_empty)
					.showStubImage(R.drawable.album_empty)
					.showImageOnFail(R.drawable.album_empty)
					.showImageForEmptyUri(R.drawable.album_empty).build();
		}
		return options;
	}

	/** 头像的显示配置（与图片相同） */
	public static DisplayImageOptions getAvatarDisplayImageOptions() {
		return getDisplayImageOptions();
	}

	/**
	 * 用应用默认的显示配置加载图片（uri 可为网络地址或 drawable:// 等本地资源）
	 */
	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}


	/**
	 * 图片资源按颜色着色；资源解不出图片时返回 null。
	 */
	public static BitmapDrawable changeDrawableColor(Context context, int resId, int color) {
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
		if (source == null) {
			return null;
		}
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(source, 0, 0, paint);
		return new BitmapDrawable(context.getResources(), tinted);
	}
}
