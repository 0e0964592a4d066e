/*
 * Adds multi-touch awareness to the single-pointer detector by following one active pointer id
 * across events. Before passing each event on, it turns that id into an index, so the inherited
 * logic reads the coordinates of the tracked finger. When that finger lifts while another stays
 * down, tracking moves to the other finger.
 */
package cn.teltaren.xxt.ui.noitce.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import cn.teltaren.xxt.ui.notice.photoview.PointerUtils;

/**
 * 触屏事件处理类(Android 2.0)
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EclairGestureDetector extends CupcakeGestureDetector{

	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int mActivePointerIndex = 0;
	
	public EclairGestureDetector(Context context){
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev){
		float x ;
		// If the stored index is not valid for this event, the indexed read fails and the primary
		// pointer is used instead.
		try{
			x = ev.getX(mActivePointerIndex);
		}catch(Exception e){
			x = ev.getX();
		}
		return x;
	}
	
	@Override
	float getActiveY(MotionEvent ev){
		float y ;
		try{
			y = ev.getY(mActivePointerIndex);
		}catch(Exception e){
			y = ev.getY();
		}
		return y;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN:{
	    		this.mActivePointerId = ev.getPointerId(0);
	    		break;
	    	}
	    	case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:{
				this.mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:{
				final int pointerIndex = PointerUtils.getPointerIndex(ev.getAction());
				final int pointerId = ev.getPointerId(pointerIndex);
				if(pointerId == this.mActivePointerId){
					// With two fingers down, lifting index 0 moves tracking to 1, and lifting any
					// other index moves it to 0. The reference point jumps to the remaining
					// finger, so the next move gives no sudden offset.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					this.mActivePointerId = ev.getPointerId(newPointerIndex);
					this.mLastTouchX = ev.getX(newPointerIndex);
					this.mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			}
		}
		
		// With no tracked pointer, id 0 is looked up instead. findPointerIndex gives -1 when the
		// id is absent, a case that getActiveX and getActiveY fall back from.
		this.mActivePointerIndex = ev.findPointerIndex(this.mActivePointerId != INVALID_POINTER_ID?this.mActivePointerId:0);
		
		return super.onTouchEvent(ev);
	}
}
