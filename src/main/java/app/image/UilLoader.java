package app.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载
 */

public class UilLoader {

	/**
	 * Built once in the static block and shared by every displayImage call.
	 */
	public static DisplayImageOptions DEFAULT_OPTIONS = null;
	public static DisplayImageOptions DISK_OPTIONS = null;

	static {
		DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//缩放
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();

		// 构造DisplayImageOptions对象，设置该缓存策略在磁盘和内存内都存在
		DISK_OPTIONS = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
						Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	/**
	 * 展示图片
	 * 
	 * @param uri
	 *            图片的绝对路径
	 * @param imageView
	 */
	public static void displayImage(final String uri, final ImageView imageView) {
		if (uri != null) {
			if (imageView != null) {
				if (uri.startsWith("http://")) {
					ImageLoader.getInstance().displayImage(uri, imageView,DISK_OPTIONS);
				} else {
					ImageLoader.getInstance().displayImage(uri, imageView,DEFAULT_OPTIONS);
				}
			}
		}
	}

	/**
	 * 展示图片  加载失败显示指定图片加载失败
	 * @param uri
	 * @param imageView
     * @param emptyUri 路径为空显示的图片
     * @param failUri  加载失败显示的图片
     */
	public static void displayImageWithFallback(final String uri, final ImageView imageView, int emptyUri, int failUri) {
		if (uri != null) {
			if (imageView != null) {
				// These local options hide the static fields of the same name and are rebuilt on
				// each call to add the fallback images; since a null uri returns early, the empty
				// image can only show for "".
				DisplayImageOptions DISK_OPTIONS = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
								Bitmap.Config.RGB_565)
						.cacheInMemory(true).cacheOnDisk(true)
						.showImageForEmptyUri(emptyUri)
						.showImageOnFail(failUri)				//加载失败显示的图片
						.build();
				DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//缩放
						.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
						.showImageForEmptyUri(emptyUri)
						.showImageOnFail(failUri)
						.build();
				if (uri.startsWith("http://")) {
					ImageLoader.getInstance().displayImage(uri, imageView,DISK_OPTIONS);
				} else {
					ImageLoader.getInstance().displayImage(uri, imageView,DEFAULT_OPTIONS);
				}
			}
		}
	}

}
