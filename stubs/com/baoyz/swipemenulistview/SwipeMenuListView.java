/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves; only
 * the members this app calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A ListView whose rows open a menu when swiped to the left: the creator's buttons appear over
 * the right end of the row. A tap on a button reports the row (adapter position, header views
 * not counted) and the button index; the menu closes unless the listener returns true, and also
 * on a tap outside it.
 */
public class SwipeMenuListView extends ListView {

    /** Return true to keep the menu open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && menuCreator != null && dx < -touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    int position = pointToPosition((int) downX, (int) downY);
                    if (position != INVALID_POSITION && position >= getHeaderViewsCount()) {
                        swiping = true;
                        // The list stops its own handling of this gesture (no scroll, no click).
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        showMenu(position);
                    }
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * In the library the row slides left and uncovers a menu laid out inside the row view; here
     * the menu is a PopupWindow placed over the row's right end, and it appears at once without
     * following the finger.
     */
    private void showMenu(int listPosition) {
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final int adapterPosition = listPosition - getHeaderViewsCount();
        final SwipeMenu menu = new SwipeMenu();
        // The creator runs on every swipe here, whereas the library calls it when it builds a
        // row's view and keeps that menu with the row.
        menuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(bar, 0, row.getHeight(), false);
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            if (item.titleSize > 0) {
                button.setTextSize(item.titleSize);
            }
            button.setTextColor(item.titleColor);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(adapterPosition, menu, index)) {
                        popup.dismiss();
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            width += item.width;
        }
        popup.setWidth(width);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }
}
