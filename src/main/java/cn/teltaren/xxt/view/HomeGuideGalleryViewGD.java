/*
 * Auto-scrolling Gallery for GalleryAdapter content that can hold a reference to either of two
 * fragments. A Runnable reposts itself on handler every mSwitchTime milliseconds (3000), and each
 * run sends a what 1 message that handler turns into a right d-pad key press, moving one item on.
 * Unlike the other two galleries, stopTimer and detaching also purge queued what 1 messages, so no
 * step fires after them. startTimer does not call stopTimer itself.
 */
package cn.teltaren.xxt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.teltaren.xxt.adapter.gallery.GalleryAdapter;
import cn.teltaren.xxt.ui.fragment.EducationInfoFragment;
import cn.teltaren.xxt.ui.fragment.ZheJiangHomeFragment;

import java.util.Timer;

public class HomeGuideGalleryViewGD extends Gallery {
	
	private Timer mTimer;
	private EducationInfoFragment m_iact;
	private ZheJiangHomeFragment m_iact2;
	private GalleryAdapter mImageAdapter;
	int mSwitchTime=3000;//自动切换的默认时间
	private Runnable mSwitchRunnable;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				onScroll(null, null, 1, 0);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		};
	};

	public HomeGuideGalleryViewGD(Context context) {
		super(context);
	}

	public HomeGuideGalleryViewGD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeGuideGalleryViewGD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setImageActivity(EducationInfoFragment iAct) {
		m_iact = iAct;
	}
	public void setImageActivity2(ZheJiangHomeFragment iAct) {
		m_iact2 = iAct;
	}
	
	public void setImageAdapter(GalleryAdapter adp) {
		mImageAdapter = adp;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// A drag from x=100 to x=300 counts as scrolling left and sends DPAD_LEFT; each fling
		// moves exactly one item.
		if(isScrollingLeft(e1, e2)){ //Check if scrolling left  
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;  
		}  
		else{ //Otherwise scrolling right  
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;  
		}  

		onKeyDown(kEvent, null);
		// Position 0 is replaced by the position equal to the adapter's item count, for example 6
		// when getItems holds 6 items.
		if(this.getSelectedItemPosition()==0){
			this.setSelection(mImageAdapter.getItems().size());
		}

		return true;
	}
	
	/** 
     * 方法描述：是否向左滚动 
     */  
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {  
        return e2.getX() > e1.getX();  
    }  

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	/**
	 * Stops the startTimer loop.
	 */
	public void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mSwitchRunnable != null){
			handler.removeCallbacks(mSwitchRunnable);
			mSwitchRunnable = null;
		}
		// Drops a what 1 message the runnable already queued, so the gallery cannot move one more
		// step after stopping.
		handler.removeMessages(1);
	}
	
	/**
	 * The loop reposts itself every mSwitchTime ms. stopTimer ends the loop.
	 */
	public void startTimer(){
		// Each call posts a new runnable, and mSwitchRunnable keeps only the latest one for
		// stopTimer to cancel.
		final Handler handler2 = handler;  
		Runnable runnable = new Runnable() {  
			@Override  
			public void run() {  
				// 开始执行  
				Message msg = new Message();
				msg.what=1;
				handler.sendMessage(msg);
				// 定时器  
				handler2.postDelayed(this, mSwitchTime);  
			}  
		};  
		mSwitchRunnable = runnable;
		// The first step comes after one full 3000 ms period.
		handler2.postDelayed(runnable, mSwitchTime);//每隔mSwitchTime执行一次runnable.  
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only a loop that exists; removing it first prevents a doubled posting.
		if(mSwitchRunnable != null){
			handler.removeCallbacks(mSwitchRunnable);
			handler.postDelayed(mSwitchRunnable, mSwitchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mSwitchRunnable != null){
			handler.removeCallbacks(mSwitchRunnable);
		}
		// Besides pausing the runnable, a step message already in the queue is discarded;
		// mSwitchRunnable is kept so reattaching resumes the loop.
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}
}
