/*
 * An ImageView whose setImageUrl hands the address to a Volley ImageLoader. The loader's listener
 * puts the loaded bitmap on this view, and the 0 ids mean no default or error image is set.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 圆角头像（孩子头像、体温图标）；活动列表的图片按地址经 Volley 加载（setImageUrl）
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context) {
		super(context);
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		imageLoader.get(url, ImageLoader.getImageListener(this, 0, 0));
	}
}
