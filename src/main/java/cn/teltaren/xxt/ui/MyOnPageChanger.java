/*
 * Marks the dot of the selected ViewPager page as focused and resets the previously selected dot,
 * and also stores the new position in ChatPublicUtil.oldPosition.
 */
package cn.teltaren.xxt.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import cn.teltaren.xxt.R;

/**
 * 功能说明：设置图片轮播
 */

public class MyOnPageChanger implements ViewPager.OnPageChangeListener {
    List<View> dots;
    int oldPosition;

    public MyOnPageChanger(List<View> dots, int oldPosition) {
        this.dots = dots;
        this.oldPosition = oldPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // The modulo wraps positions past the dot count: with 3 dots, position 7 lights dot 1.
        dots.get(position % dots.size()).setBackgroundResource(R.drawable.dot_focused);
        dots.get(oldPosition % dots.size()).setBackgroundResource(R.drawable.dot_normal);
        // 把当前position赋给oldPosition
        oldPosition = position;
        ChatPublicUtil.oldPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
};
