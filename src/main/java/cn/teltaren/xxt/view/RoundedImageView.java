package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角头像（孩子头像、体温图标）；活动列表经 Volley 按地址加载（setImageUrl）
 */
public class RoundedImageView extends NetworkImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context) {
		super(context);
	}
}
