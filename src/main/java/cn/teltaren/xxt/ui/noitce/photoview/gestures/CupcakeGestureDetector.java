/*
 * Turns single-finger touch events into drag and fling callbacks for a listener. A drag starts
 * only once the finger is at least the touch slop away from the reference point; from then on,
 * each move reports its offset and becomes the new reference. On release during a drag, the
 * velocity tracker decides whether the motion counts as a fling. Subclasses change which pointer
 * is read by overriding getActiveX and getActiveY.
 */
package cn.teltaren.xxt.ui.noitce.photoview.gestures;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 触屏事件处理类(Android 1.5)
 */
public class CupcakeGestureDetector implements GestureDetector{

	private static final String TAG = "CupcakeGestureDetector";
	
	/**
	 * Reference point for the next drag offset. It moves only while dragging, so small moves
	 * before the slop is crossed add up.
	 */
	float mLastTouchX;
	float mLastTouchY;
	final float mTouchSlop;
	final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	
	protected OnGestureListener listener;
	@Override
	public void setOnGestureListener(OnGestureListener listener){
		this.listener = listener;
	}
	
	/**
	 * Both thresholds come from ViewConfiguration already scaled to the screen density.
	 */
	public CupcakeGestureDetector(Context context){
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	
	float getActiveX(MotionEvent ev){
		return ev.getX();
	}
	
	float getActiveY(MotionEvent ev){
		return ev.getY();
	}
	
	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:{
	        	mVelocityTracker = VelocityTracker.obtain();
	        	if(null != mVelocityTracker){
	        		mVelocityTracker.addMovement(ev);
	        	}else{
	        		Log.i(TAG, "Velocity tracker is null");
	        	}
	        	
	        	mLastTouchX = getActiveX(ev);
	        	mLastTouchY = getActiveY(ev);
	        	mIsDragging = false;
	        	break;
	        }
	        case MotionEvent.ACTION_MOVE:{
	        	final float x = getActiveX(ev);
				final float y = getActiveY(ev);
				// Example: down at (100,100) with a slop of 8. A move to (105,104) is about 6.4
				// away, so there is no drag and the reference stays put. A move to (106,106) is
				// about 8.5 away, which starts the drag with an offset of (6,6).
				final float dx = x - mLastTouchX, dy = y - mLastTouchY;
	        	
	        	if(!mIsDragging){
	        		mIsDragging = (float) Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
	        	}
	        	
	        	if(mIsDragging){
	        		// The listener must be set before touch events arrive; it is called without a
	        		// null check.
	        		listener.onDrag(dx, dy);
	        		
	        		mLastTouchX = x;
	        		mLastTouchY = y;
	        		
	        		// Velocity tracker
					if (null != mVelocityTracker) {
						mVelocityTracker.addMovement(ev);
					}
	        	}
	        	break;
	        }
	        case MotionEvent.ACTION_CANCEL:{
	        	// Recycle Velocity Tracker
				if (null != mVelocityTracker) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
	        }
	        case MotionEvent.ACTION_UP:{
				if (mIsDragging) {
					if (null != mVelocityTracker) {
						mLastTouchX = getActiveX(ev);
						mLastTouchY = getActiveY(ev);

						// Compute velocity in pixels per second
						mVelocityTracker.addMovement(ev);
						mVelocityTracker.computeCurrentVelocity(1000);

						final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker	.getYVelocity();

						// 满足最小滑动速度
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
							// The release point is passed with both velocities negated.
							listener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (null != mVelocityTracker) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
	        }
		}
		// Every event is reported as consumed, whatever the action.
		return true;
	}

}
