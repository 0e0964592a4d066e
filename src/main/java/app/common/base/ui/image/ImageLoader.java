/*
 * Thin static wrappers over ImageLoader2. The three general-image methods all end in loadImage,
 * which uses default_image both while loading and on error. display uses the avatar loader
 * instead.
 */
package app.common.base.ui.image;

import android.content.Context;
import android.widget.ImageView;

import app.image.ImageLoader2;
import cn.teltaren.xxt.R;

/**
 * 网络图片加载（经 {@link ImageLoader2}，即 Glide）。不传 Context 的方法用 ImageView 自己的 Context。
 */
public class ImageLoader {

	/** 普通图片，地址为空或加载失败时显示默认图 */
	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoader2.loadImageOrPlaceholder(context, url, imageView, R.drawable.default_image,
				R.drawable.default_image);
	}

	/** 同 {@link #loadImage(Context, String, ImageView)} */
	public static void loadInto(String url, ImageView imageView) {
		// The context comes from the view, so imageView must not be null here. After that the call
		// is the same as loadImage.
		loadImage(imageView.getContext(), url, imageView);
	}

	/** 同 {@link #loadImage(Context, String, ImageView)} */
	public static void displayImage(String url, ImageView imageView) {
		loadImage(imageView.getContext(), url, imageView);
	}

	/** 头像，加载中和失败时显示默认头像 */
	public static void display(Context context, String url, ImageView imageView) {
		ImageLoader2.loadAvatar(context, url, imageView);
	}
}
