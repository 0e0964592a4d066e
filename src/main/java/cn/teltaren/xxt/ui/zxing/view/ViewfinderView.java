/*
 * Draws the overlay on the camera preview. Everything is laid out from
 * CameraManager.getFramingRect, and nothing is drawn until setCameraManager has been called and
 * that rect exists. While scanning, onDraw schedules itself again about every 30 ms over the frame
 * area, which moves the laser line and shows the points collected by addPossibleResultPoint.
 * drawResultBitmap switches to showing the code's picture with no further redraw scheduled, and
 * drawViewfinder switches back.
 */
package cn.teltaren.xxt.ui.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.ui.zxing.camera.CameraManager;

/**
 * 盖在摄像头预览上的取景层：取景框外半透明遮罩、框角、上下移动的扫描线和识别中找到的特征点；
 * 扫到后在框内显示码的截图（drawResultBitmap）。
 */
public final class ViewfinderView extends View {

	/**
	 * Delay in milliseconds before the frame area is redrawn again.
	 */
	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = 0xFF29B6F6;
	private static final int LASER_COLOR = 0xFF29B6F6;
	private static final int POINT_COLOR = 0xC0FFBD21;
	/**
	 * At most this many points are kept between two draws. Points that arrive after the limit are
	 * dropped.
	 */
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The corner sizes are 20 and 4 scaled by screen density. At density 3 that gives 60 px long
	 * and 12 px thick.
	 */
	private final int cornerLength;
	private final int cornerWidth;
	private CameraManager cameraManager;
	private Bitmap resultBitmap;
	private int laserTop;
	/**
	 * addPossibleResultPoint adds to this list and onDraw reads and clears it. Both do so while
	 * holding this view's lock.
	 */
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		cornerWidth = (int) (4 * density);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Returning here skips postInvalidateDelayed, so the animation only starts once a later
		// invalidate arrives after the camera manager and frame are available.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// The four rectangles cover the areas above, left of, right of and below the frame,
		// leaving the frame itself uncovered.
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// In result mode the method returns before scheduling the next redraw, so the laser and
		// the points stop until drawViewfinder is called.
		if (resultBitmap != null) {
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}

		paint.setColor(FRAME_COLOR);
		// Each corner is made of two bars, one horizontal and one vertical, each cornerLength long
		// and cornerWidth thick.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// The laser moves down 6 px on each draw and jumps back to the top when it would cross the
		// bottom edge. With top 100 and bottom 300, it is drawn at 100, 106, … up to 292, and the
		// next value, 298, resets to 100.
		if (laserTop < frame.top || laserTop > frame.bottom - 4) {
			laserTop = frame.top;
		}
		paint.setColor(LASER_COLOR);
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 4, paint);
		laserTop += 6;

		Rect previewFrame = cameraManager.getFramingRectInPreview();
		if (previewFrame != null && !possibleResultPoints.isEmpty()) {
			// Points are in preview-frame coordinates and are scaled to the on-screen frame. A
			// 600-pixel-wide frame over a 300-pixel preview frame gives scaleX 2, so x = 10 is
			// drawn at frame.left + 20.
			float scaleX = frame.width() / (float) previewFrame.width();
			float scaleY = frame.height() / (float) previewFrame.height();
			paint.setColor(POINT_COLOR);
			synchronized (this) {
				for (ResultPoint point : possibleResultPoints) {
					canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6f, paint);
				}
				// The list is cleared after drawing, so each point is shown for one redraw only.
				possibleResultPoints.clear();
			}
		}

		// Only the frame rectangle is invalidated, because the mask and corners outside it do not
		// change between redraws.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** 回到扫描状态（去掉截图）。 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/** 在取景框内显示扫到的码的截图。 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/** 识别过程中找到的特征点，下次绘制时画出。 */
	public synchronized void addPossibleResultPoint(ResultPoint point) {
		// Calls beyond MAX_POINTS are ignored until the next onDraw clears the list.
		if (possibleResultPoints.size() < MAX_POINTS) {
			possibleResultPoints.add(point);
		}
	}
}
