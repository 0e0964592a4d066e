/*
 * A Gallery that advances one item every mSwitchTime milliseconds and turns flings into
 * single-item moves, with a loop that can be stopped. startTimer stores a Runnable that sends
 * message 1 to handler and reposts itself on scheduleHandler; handler answers each message with a
 * one-pixel onScroll and a right-key press. stopTimer removes the stored Runnable, and because it
 * reposts only when it runs, the loop ends.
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

import cn.teltaren.xxt.ui.GuideAdapter;
import cn.teltaren.xxt.ui.HuDongMsgActivity;

import java.util.Timer;

public class GuideGalleryView extends Gallery {

    private HuDongMsgActivity m_iact;
    private GuideAdapter mImageAdapter;
    private Timer mTimer;
    int mSwitchTime = 3000;
    /**
     * Kept so stopTimer can remove the pending post; startTimer overwrites it, so after two starts
     * without a stop the first loop can no longer be removed.
     */
    private Runnable runnable;
    /**
     * scheduleHandler drives the repeat schedule, while handler performs the page turn when
     * each message arrives.
     */
    Handler scheduleHandler=new Handler();
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1 moves the gallery; any other message is ignored.
            if (msg.what == 1){
                GuideGalleryView.this.onScroll(null, null, 1, 0);
                GuideGalleryView.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }

    };

    public GuideGalleryView(Context context) {
        super(context);
    }

    public GuideGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setImageActivity(HuDongMsgActivity activity) {
        m_iact = activity;
    }
    public void setImageAdapter(GuideAdapter adapter) {
        mImageAdapter = adapter;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {

        // A finger moving right, end x greater than start x, selects the previous item; otherwise
        // the next.
        int PageNo = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT: KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(PageNo, null);
        // When a fling lands on position 0 the selection jumps to the adapter list's size;
        // mImageAdapter must be set before the first fling.
        if (this.getSelectedItemPosition() == 0 ){
            this.setSelection(mImageAdapter.getList().size());
        }
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
    // 滑动距离及坐标
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    /**
     * 停止轮播
     */
    public void stopTimer(){
    	if (runnable!=null) {
			// Removing the pending post ends the loop, since only a run of the Runnable schedules
			// the next one.
			scheduleHandler.removeCallbacks(runnable);
		}
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * 开始轮播
     */
    public void startTimer(){
		runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				scheduleHandler.postDelayed(this, mSwitchTime);

			}
		};
		// The first advance comes mSwitchTime milliseconds after this call, not at once.
		scheduleHandler.postDelayed(runnable, mSwitchTime);
    }
}
