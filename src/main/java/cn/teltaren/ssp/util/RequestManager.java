/*
 * Keeps one process-wide Volley queue and an ImageLoader backed by a bitmap LRU cache sized in
 * kilobytes. getImageLoader builds both on first use, and init can be called again to replace
 * them.
 */
package cn.teltaren.ssp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import cn.teltaren.xxt.ui.BaseApplication;

/**
 * Volley 请求队列和网络图片加载器（带内存缓存）。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	/**
	 * 新建请求队列和图片加载器，原有的队列停止，缓存的图片一并丢弃
	 */
	public static synchronized void init(Context context) {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// 使用最大可用内存的1/8缓存图片
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
	}

	/**
	 * 未初始化时用应用上下文初始化
	 */
	public static synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			init(BaseApplication.getAppContext());
		}
		return mImageLoader;
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache(int maxSizeKb) {
			super(maxSizeKb);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Measured in KB to match the cache limit, e.g. a 100x100 ARGB_8888 bitmap gives 400 *
			// 100 / 1024 = 39. Integer division makes anything under 1024 bytes count as 0.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
