package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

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

}
