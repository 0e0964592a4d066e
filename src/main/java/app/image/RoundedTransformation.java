/*
 * Implements a Glide Transformation that rounds chosen corners of a bitmap. transform takes an
 * ARGB_8888 bitmap of the source's size from Glide's pool and paints the source through a
 * BitmapShader, covering only the shapes that make up the rounded outline. cornerType picks the
 * helper: ALL draws one rounded rectangle, while every other type covers the image with rectangles
 * that leave out each rounded corner's radius-sized square, then fills that square with a
 * quarter-circle wedge. radius and diameter are fixed in the constructor and shared by every
 * helper.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Glide的图片圆角处理
 */
public class RoundedTransformation implements Transformation<Bitmap> {
	/**
	 * Package-private; ImageLoader2 uses ALL and TOP.
	 */
	enum CornerType {
		ALL,LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, RIGHT, BOTTOM, TOP
	}
	private BitmapPool bitmapPool;
	private int radius;
	/**
	 * Side of the square box that each corner arc is drawn in; radius 10 gives a 20x20 box.
	 */
	private int diameter;
	private CornerType cornerType = CornerType.ALL;
	public RoundedTransformation(Context context, int radius, CornerType cornerType) {
		// The pool is taken once when the transformation is built, so transform needs no Glide
		// lookup.
		bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
		this.cornerType = cornerType;
		this.radius = radius;
		this.diameter = radius * 2;
	}
	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
	}
	@Override
	public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
		// outWidth and outHeight are ignored, so the output always matches the source size.
		Bitmap source = resource.get();
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Because the source and target sizes are equal, the CLAMP shader maps each pixel to the
		// same position, and any shape drawn shows that part of the image.
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		drawCorners(canvas, paint, width, height);
		// Wrapping the bitmap with the pool lets Glide return it to the pool when the resource is
		// released.
		return BitmapResource.obtain(bitmap,bitmapPool);

	}

	/***
	 * 画四角圆
	 * @param canvas
	 * @param paint
	 * @param width
	 * @param height
     */
	private void drawCorners(Canvas canvas, Paint paint, float width, float height){
		// Android measures arc angles clockwise from the 3 o'clock position, so a wedge starting
		// at 180 is top-left, 270 is top-right, 0 is bottom-right and 90 is bottom-left, each
		// sweeping 90 degrees.
		switch (cornerType){
			case ALL:
				//四角圆
				canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
				break;
			case LEFT_BOTTOM://左下角
				drawBottomLeftCorner(canvas, paint, width, height);
				break;
			case LEFT_TOP://左上角
				drawLeftTopCorner(canvas, paint, width, height);
				break;
			case RIGHT_BOTTOM://右下角
				drawRightBottomCorner(canvas, paint, width, height);
				break;
			case RIGHT_TOP://右上角
				drawRightTopCorner(canvas, paint, width, height);
				break;
			case LEFT://左边两个角
				drawLeftCorners(canvas, paint, width, height);
				break;
			case RIGHT://右边两个角
				drawRightCorners(canvas, paint, width, height);
				break;
			case TOP:
				drawTopCorners(canvas, paint, width, height);
				break;
			case BOTTOM:
				drawBottomCorners(canvas, paint, width, height);
				break;
			default:
				break;
		}
	}


	/**
	 * With width 100, height 80 and radius 10: a rectangle fills x 10 to 100 across the full
	 * height, a strip fills x 0 to 10 from y 10 to 70, and wedges in the 0 to 20 boxes at the
	 * top-left and bottom-left fill the two corners.
	 */
	private void drawLeftCorners(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(radius, 0, width, height), paint);
		canvas.drawRect(new RectF(0, radius, radius, height - radius), paint);
		canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
		canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
	}

	private void drawRightCorners(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
		canvas.drawRect(new RectF(width - radius, radius, width, height - radius), paint);
		canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
		canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
	}

	/**
	 * The lower body runs from y = radius down; the top strip lies between the two corner boxes,
	 * and wedges fill the top-left and top-right.
	 */
	private void drawTopCorners(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, radius, width, height), paint);
		canvas.drawRect(new RectF(radius, 0, width - radius, radius), paint);
		canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
		canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
	}

	/**
	 * Mirror of drawTopCorners: the body stops radius above the bottom edge and the wedges fill
	 * the two lower corners.
	 */
	private void drawBottomCorners(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
		canvas.drawRect(new RectF(radius, height - radius, width - radius, height), paint);
		canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
		canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
	}



	/**
	 * The left strip runs from radius to the bottom edge, so only the top-left square is left for
	 * the wedge.
	 */
	private void drawLeftTopCorner(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(radius, 0, width, height), paint);
		canvas.drawRect(new RectF(0, radius, radius, height), paint);
		canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
	}

	/**
	 * The bottom strip starts at x = radius, so only the bottom-left square is left for the wedge.
	 */
	private void drawBottomLeftCorner(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
		canvas.drawRect(new RectF(radius, height - radius, width, height), paint);
		canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
	}

	/**
	 * The bottom strip stops at width - radius, so only the bottom-right square is left for the
	 * wedge.
	 */
	private void drawRightBottomCorner(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
		canvas.drawRect(new RectF(0, height - radius, width - radius, height), paint);
		canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
	}

	/**
	 * The right strip runs from y = radius to the bottom edge, so only the top-right square is
	 * left for the wedge.
	 */
	private void drawRightTopCorner(Canvas canvas, Paint paint, float width, float height) {
		canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
		canvas.drawRect(new RectF(width - radius, radius, width, height), paint);
		canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
	}
}
