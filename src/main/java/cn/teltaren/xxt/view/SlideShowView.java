/*
 * FrameLayout that holds one OnItemClickListener for slide clicks reported by position; setting a
 * new listener replaces the old one.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 横幅轮播区：点击第 position 张时通知监听者。
 */
public class SlideShowView extends FrameLayout {
	private OnItemClickListener onItemClickListener;

	public SlideShowView(Context context) {
		super(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 轮播图点击 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
