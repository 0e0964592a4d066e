/*
 * Singleton loader for local image files. loadNativeImage first checks an LRU memory cache keyed
 * by path. On a miss it queues work on a single background thread, which samples the file down,
 * caches it and posts the callback to the main looper. Callers therefore get either a Bitmap at
 * once, or null followed later by the callback.
 */
package cn.teltaren.xxt.ui.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按需缩小后在后台线程解码，结果放入内存缓存，再在主线程回调。
 */
public class NativeImageLoader {

	private static final NativeImageLoader mInstance = new NativeImageLoader();

	private final LruCache<String, Bitmap> mMemoryCache;

	/**
	 * One thread means decodes run one at a time in the order they were submitted.
	 */
	private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 使用最大可用内存的1/4作为缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
		// The budget is in KB: a 64 MB heap gives 65536 / 4 = 16384 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sized in KB to match the budget; for example, a 400×300 ARGB_8888 bitmap counts
				// as 1600 × 300 / 1024 = 468.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载本地图片：已缓存时直接返回；否则返回null，解码完成后回调 callBack。
	 *
	 * @param path 图片路径
	 * @param point 期望的宽高，为null或宽高为0时按原图大小解码
	 */
	public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				int width = point == null ? 0 : point.x;
				int height = point == null ? 0 : point.y;
				final Bitmap decoded = decodeThumbBitmapForFile(path, width, height);
				// A failed decode is not cached, so later requests try again, but the callback
				// still fires with null.
				if (decoded != null) {
					mMemoryCache.put(path, decoded);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(decoded, path);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		// A null point or a zero size gives factor 1, which means a full-size decode.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
			// For example, 4000×3000 into 200×200 gives 20 and 15. Taking the smaller, 15, yields
			// about 266×200, so both sides stay at least near the target.
			int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
			int heightScale = Math.round((float) bitmapHeight / (float) viewHeight);
			inSampleSize = Math.max(1, Math.min(widthScale, heightScale));
		}
		return inSampleSize;
	}

	/**
	 * 本地图片解码完成的回调，在主线程调用；解码失败时 bitmap 为null
	 */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
