/*
 * Image view that hands a URL to the shared Universal Image Loader instance, which loads the image
 * and sets it on this view; the loader must be initialised first.
 */
package cn.teltaren.xxt.widget.smartimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 按地址加载图片的 ImageView。
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
