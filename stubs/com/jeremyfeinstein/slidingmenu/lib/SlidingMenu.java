/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves; only
 * the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the activity's content on the left. attachToActivity moves the activity's content
 * into this view; showMenu slides the content to the right by the menu's width, and a tap on the
 * slid content slides it back. Dragging, shadow and fading are not drawn by this stand-in; their
 * setters are accepted.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private View menu;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // While the menu is open, a tap on the content closes it instead of reaching it.
                if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    showContent();
                    return true;
                }
                return false;
            }
        };
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The mode argument is ignored and the menu always sits on the left, whereas the real
     * SlidingMenu also puts it on the right for RIGHT or on both sides for LEFT_RIGHT.
     */
    public void setMode(int mode) {
        // Only LEFT is used: the menu is on the left.
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    /** Menu width = screen width minus this offset. */
    public void setBehindOffsetRes(int resId) {
        int offset = getResources().getDimensionPixelSize(resId);
        setBehindWidth(getResources().getDisplayMetrics().widthPixels - offset);
    }

    public void setBehindWidth(int width) {
        behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void setFadeDegree(float degree) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setAnimationCacheEnabled(boolean enabled) {
    }

    public void setSlidingEnabled(boolean enabled) {
        // No drag gesture in this stand-in; the menu opens through showMenu().
    }

    /** Moves the views of the activity's content area under this menu's content layer. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored, so only the content area moves; the real SlidingMenu with
        // SLIDING_WINDOW slides the whole window decor, title bar included.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
        behind.addView(menu);
    }

    public View getMenu() {
        return menu;
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        above.animate().translationX(behind.getLayoutParams().width > 0
                ? behind.getLayoutParams().width : behind.getWidth()).setDuration(250).start();
    }

    private void showContent() {
        menuShowing = false;
        above.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                behind.setVisibility(INVISIBLE);
            }
        }).start();
    }
}
