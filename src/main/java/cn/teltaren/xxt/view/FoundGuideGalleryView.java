/*
 * A Gallery that advances one item every mSwitchTime milliseconds and turns flings into
 * single-item moves. startTimer creates a Handler that reposts its own Runnable every period, 3000
 * ms by default; each run sends message 1 to the field handler, which fires a one-pixel onScroll
 * and a right-key press to reach the next item. onFling maps a swipe to a left or right key press
 * and, when the selection lands on 0, jumps to the adapter list's size.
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

import cn.teltaren.xxt.adapter.FoundCpAdapter;

import java.util.Timer;

public class FoundGuideGalleryView extends Gallery {

    private Context m_iact;
    private FoundCpAdapter mImageAdapter;
    private Timer mTimer;
    int mSwitchTime = 3000;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the view.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1 moves the gallery; any other message is ignored.
            if (msg.what == 1){
                FoundGuideGalleryView.this.onScroll(null, null, 1, 0);
                FoundGuideGalleryView.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }

    };

    public FoundGuideGalleryView(Context context) {
        super(context);
    }

    public FoundGuideGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoundGuideGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setImageActivity(Context activity) {
        m_iact = activity;
    }
    public void setImageAdapter(FoundCpAdapter adapter) {
        mImageAdapter = adapter;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {

        // A finger moving right, end x greater than start x, selects the previous item; otherwise
        // the next.
        int PageNo = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT: KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(PageNo, null);
        // mImageAdapter must be set before the first fling, since its list size is read here.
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
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
    /**
     * 开始轮播
     */
    public void startTimer(){
    	// A new Handler on every call, so each call starts one more independent loop; after two
    	// calls the gallery advances twice per period.
    	final Handler handler=new Handler();
		Runnable runnable=new Runnable(){
			
			@Override
			public void run() {
				Message msg = new Message();
	            msg.what = 1;
	            FoundGuideGalleryView.this.handler.sendMessage(msg);
	            handler.postDelayed(this, mSwitchTime);
				
			}
		};
		handler.postDelayed(runnable, mSwitchTime);
    }
}
