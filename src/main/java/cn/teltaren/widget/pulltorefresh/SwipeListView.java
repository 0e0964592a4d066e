/*
 * A ListView whose rows can be dragged left to reveal a right-side menu that is mRightViewWidth
 * pixels wide. onInterceptTouchEvent records the down point and the touched row, moving the old
 * current row into mPreItemView. onTouchEvent then settles the gesture direction once through
 * judgeScrollDirection, scrolls the row while it is dragged, and on release calls showRight or
 * hiddenRight. Those two methods post a message to a fresh MoveHandler, which animates the row's
 * scrollX in 10 ms steps, set the single list-wide mIsShown flag and notify the listener.
 * mIsHorizontal is null until a direction is chosen and is reset on every ACTION_DOWN.
 */
package cn.teltaren.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.teltaren.xxt.R;

/**
 * 滑动列表视图，支持列表项横向滑动显示右侧菜单。
 * <p>
 * 右侧菜单的宽度可通过xml属性 "right_width" 指定
 */
public class SwipeListView extends ListView {

    /**
     * Down coordinates of the current gesture; both touch methods measure dx and dy from here.
     */
    private float mFirstX;

    private float mFirstY;

    /**
     * Null means the direction is not yet decided for this gesture, true means horizontal and
     * false means vertical.
     */
    private Boolean mIsHorizontal;

    /**
     * Menu width in pixels; it is the scroll target in showRight and, halved, the release
     * threshold.
     */
    private int mRightViewWidth = 0;

    /**
     * Each animation step moves the row by distance * 10 / 100, so a full move takes about ten
     * steps 10 ms apart; for example, 0 to 160 px moves 16 px per step.
     */
    private final int mDuration = 100;//移动动画的时间
    private final int mDurationStep = 10;//移动动画的步长

    /**
     * One flag for the whole list, not per row; showRight sets it and hiddenRight clears it before
     * their animations finish.
     */
    private boolean mIsShown;

    /**
     * On each ACTION_DOWN over a row, the old current row becomes the previous row, so hiding the
     * open menu targets mPreItemView.
     */
    private View mPreItemView;//上一次触摸的列表项
    private View mCurrentItemView;

    /**
     * These indices shift on every ACTION_DOWN, even when no row is hit and the position is -1,
     * unlike the two views.
     */
    private int previousIndex = -1;//上一次位置
    private int currentIndex = -1;//当前位置

    public int getCurrentIndex() {
        return currentIndex;
    }
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }
    public void setPreviousIndex(int previousIndex) {
        this.previousIndex = previousIndex;
    }

    //用于监听列表右侧菜单的显示隐藏状态变化
    public interface OnRightViewShownChangedListener {
        void onRightViewShownChangedListener();
    }
    private OnRightViewShownChangedListener onRightViewShownChangedListener = null; //监听右侧菜单显示状态变化监听器

    public void setOnRightViewShownChangedListener(OnRightViewShownChangedListener onRightViewShownChangedListener) {
        this.onRightViewShownChangedListener = onRightViewShownChangedListener;
    }

    public OnRightViewShownChangedListener getOnRightViewShownChangedListener() {
        return onRightViewShownChangedListener;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setRightViewWidth(int mRightViewWidth) {
        this.mRightViewWidth = mRightViewWidth;
    }

    public boolean ismIsShown() {
        return mIsShown;
    }

    public void setmIsShown(boolean isShown) {
        this.mIsShown = isShown;
    }

    public SwipeListView(Context context) {
        this(context, null);

    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        float density = getResources().getDisplayMetrics().scaledDensity;
        // If the attribute is absent, the width defaults to 80 scaled pixels; for example, 160 px
        // at scaledDensity 2.
        mRightViewWidth = (int) ta.getDimension(R.styleable.swipelistviewstyle_right_width, 80 * density);
        ta.recycle();
    }

    public View getMView() {
        return mCurrentItemView;
    }


    /**
     * 初始化firstX和firstY记录第一次获得的位置；
     * 抬起或取消时，若右侧菜单已显示且触摸的不是该项或点在其左侧区域，则隐藏菜单。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float curX = ev.getX();
        float curY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mIsHorizontal = null;
                mFirstX = curX;
                mFirstY = curY;

                // pointToPosition gives -1 when no row is under the point, and then both item
                // views keep their old values.
                int motionPosition = this.pointToPosition((int) curX, (int) curY);
                previousIndex = currentIndex;
                currentIndex = motionPosition;
                if (motionPosition >= 0) {
                    // getChildAt indexes only the visible children, so the first visible position
                    // is subtracted from the adapter position.
                    View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
                    mPreItemView = mCurrentItemView;
                    mCurrentItemView = currentItemView;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = curX - mFirstX;
                float dy = curY - mFirstY;
                // The list intercepts only when both axes have moved at least 5 px; otherwise the
                // decision is left to ListView.
                if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                    return true;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsShown) {
                    // On release, the open menu closes when the touch went to another row or
                    // landed left of the menu area; with a width of 720 and a menu of 160, that
                    // means x < 560.
                    if (mPreItemView != mCurrentItemView || this.isHitCurItemLeft(curX)) {
                        this.hiddenRight(mPreItemView);
                    }
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHitCurItemLeft(float x) {
        return x < this.getWidth() - mRightViewWidth;
    }

    /**
     * 处理横向滑动：滑动中滚动当前项，抬起时根据滑动距离显示或隐藏右侧菜单。
     * 如果在已经显示右边按钮的前提下，会把已经显示的隐藏。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        float curX = ev.getX();
        float curY = ev.getY();
        float dx;
        float dy;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dx = curX - mFirstX;
                dy = curY - mFirstY;

                //判定滚动是横向滚动还是竖向滚动
                if (mIsHorizontal == null && !this.judgeScrollDirection(dx, dy)) {
                    return super.onTouchEvent(ev);
                }

                // 若为竖直滚动则弹回其他已经显示的item
                if (!mIsHorizontal) {
                    if (mIsShown) {
                        this.hiddenRight(mPreItemView);
                    }

                    return super.onTouchEvent(ev);
                }

                //如果已显示,且当前显示的为prev/current view,滑动
                //需偏移的距离为正的view宽度长
                if (mIsShown) {
                    if (mPreItemView != mCurrentItemView) {
                        // 若已经有显示的menu，则本次滑动其他 view的动作是移去该显示项
                        //弹回view
                        this.hiddenRight(mPreItemView);

                    }
                }

                // When this row's menu is already open, dx is shifted by the menu width so the
                // drag continues from the open position; with a 160 px menu, dragging 40 px right
                // gives dx = -120 and scrollTo(120).
                dx = mIsShown && (mPreItemView == mCurrentItemView) ? (dx - mRightViewWidth)
                        : dx;

                if (mCurrentItemView != null) {
                    // The row is scrolled only while dx is strictly between -menuWidth and 0;
                    // outside that range it stays at its last offset.
                    if (dx < 0 && dx > -mRightViewWidth) {
                        mCurrentItemView.scrollTo((int) -dx, 0); // -dx 使item内容向左滚动，露出右侧菜单
                    }
                }

                return true; // 表明该次处理事件已完成。且确认为横向事件则不再让parent滑
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                clearPressedState();// 清除掉pressed state，因为在down时就会执行item的pressed
                // state 处理
                if (this.mIsShown && !(Boolean.TRUE.equals(mIsHorizontal) && mPreItemView == mCurrentItemView)) {
                    this.hiddenRight(mPreItemView);
                }

                if (mCurrentItemView != null && mIsHorizontal != null) {
                    if (mIsHorizontal) {
                        dx = curX - mFirstX;

                        // Half the menu width decides the result; with a 160 px menu, a drag past
                        // 80 px left opens it and anything less closes it.
                        if (dx < -(mRightViewWidth / 2)) {
                            this.showRight(mCurrentItemView);
                        } else if (dx > mRightViewWidth / 2) {
                            this.hiddenRight(mCurrentItemView);
                        } else {
                            this.hiddenRight(mCurrentItemView);
                        }
                        // Consuming the release keeps ListView from treating the horizontal drag
                        // as an item click.
                        return true;
                    }

                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 判断在第一点击基础上用户将滚动的方向以及有效性. 竖直方向滚动有效值在dy>30&dy>2*dx,
     * 水平方向滚动有效值在dx>30&dx>2*dy
     *
     * @param dx
     * @param dy
     * @return 是否可做出判定
     */
    private boolean judgeScrollDirection(float dx, float dy) {

        // A direction needs more than 30 px and more than twice the other axis; the two tests
        // cannot both pass, and when neither does, mIsHorizontal keeps its value.
        boolean r = false;
        if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
            r = true;
            mIsHorizontal = true;
        }
        if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
            r = true;
            mIsHorizontal = false;
        }
        return r;
    }

    /**
     * Clears the pressed highlight that ACTION_DOWN put on the row and the list, then redraws the
     * list's drawable state.
     */
    public void clearPressedState() {
        if (mCurrentItemView != null) {
            mCurrentItemView.setPressed(false);
        }
        this.setPressed(false);
        this.refreshDrawableState();
    }

    private void showRight(View v) {
        // Each call gets its own MoveHandler, so its step state always starts from zero.
        MoveHandler moveHandler = new MoveHandler();
        Message msg = moveHandler.obtainMessage();

        msg.obj = v;
        // arg1 carries the starting scrollX and arg2 the target scrollX, which is the full menu
        // width here.
        msg.arg1 = v.getScrollX();
        msg.arg2 = mRightViewWidth;
        msg.sendToTarget();
        mIsShown = true;

        //通知
        if (onRightViewShownChangedListener != null)
            onRightViewShownChangedListener.onRightViewShownChangedListener();
    }

    public void hiddenRight(View v) {
        // Returns early without touching mIsShown or the listener when either view is null.
        if (mCurrentItemView == null || v == null) {
            return;
        }

        MoveHandler moveHandler = new MoveHandler();
        Message msg = moveHandler.obtainMessage();
        msg.obj = v;
        msg.arg1 = v.getScrollX();
        msg.arg2 = 0;
        msg.sendToTarget();
        mIsShown = false;

        //通知
        if (onRightViewShownChangedListener != null)
            onRightViewShownChangedListener.onRightViewShownChangedListener();
    }

    @SuppressLint("HandlerLeak")
    class MoveHandler extends Handler {

        /**
         * A stepX of zero marks the first message of an animation, which loads the view and the
         * endpoints.
         */
        int stepX = 0;
        int fromX;
        int toX;
        View view;

        private boolean mIsInAnimation = false;

        private void animatioOver() {
            mIsInAnimation = false;
            stepX = 0;
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (stepX == 0) {
                if (mIsInAnimation) {
                    return;
                }

                mIsInAnimation = true;
                view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;
                // For example, from 0 to 160: 160 * 10 / 100 = 16 px per step; the cast truncates
                // toward zero.
                stepX = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);

                if (stepX < 0 && stepX > -1) {
                    stepX = -1;
                } else if (stepX > 0 && stepX < 1) {
                    stepX = 1;
                }

                // A distance under 10 px is jumped in one scroll, with no stepping.
                if (Math.abs(toX - fromX) < 10) {
                    view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }

            }

            boolean isLastStep = false;

            fromX += stepX;
            // The last step is detected only when the offset passes the target; 0 to 160 in steps
            // of 16 reaches 160 on the tenth message, and an eleventh message overshoots to 176,
            // is clamped back to 160 and ends the animation.
            if ((stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX)) {
                isLastStep = true;
            }

            if (isLastStep) {
                fromX = toX;
            }

            view.scrollTo(fromX, 0);
            // Redraws the list so the scrolled row content is shown.
            invalidate();

            if (!isLastStep) {
                // Later messages are empty; because stepX is now nonzero, the endpoints stored
                // from the first message are reused.
                this.sendEmptyMessageDelayed(0, mDurationStep);
            } else {
                animatioOver();
            }
        }
    }

}
