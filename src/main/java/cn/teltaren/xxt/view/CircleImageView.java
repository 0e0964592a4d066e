/*
 * A volley NetworkImageView that draws its image clipped to the largest circle that fits inside
 * the padded content area.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形头像：可用 setImageUrl(url, imageLoader) 加载网络图片，绘制时裁成内切圆。
 */
public class CircleImageView extends NetworkImageView {

	/**
	 * Reused on every draw so that onDraw does not allocate a new Path each frame.
	 */
	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no image or no room to draw, it falls back to normal drawing with no clip.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// For a 100x80 content area with no padding: radius 40, centre (50, 40), so the circle
		// touches the top and bottom edges.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// The save and restoreToCount pair keeps the circular clip from affecting anything drawn
		// on this canvas after the image.
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
