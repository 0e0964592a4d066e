/*
 * Fades ViewPager pages by their scroll position, after the base class has run any wrapped
 * transformer. A page at position 0 is fully opaque, and its alpha falls linearly to the minimum
 * at one page away and stays at the minimum beyond that.
 */
package cn.teltaren.xxt.magicviewpager.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class AlphaPageTransformer extends BasePageTransformer {
    private static final float DEFAULT_MIN_ALPHA = 0.5f;
    private float mMinAlpha = DEFAULT_MIN_ALPHA;

    public AlphaPageTransformer() {
    }

    public AlphaPageTransformer(float minAlpha) {
        this(minAlpha, NonPageTransformer.INSTANCE);
    }

    public AlphaPageTransformer(ViewPager.PageTransformer transformer) {
        this(DEFAULT_MIN_ALPHA, transformer);
    }

    /**
     * The minimum alpha is not clamped, so the caller must pass a value from 0 to 1.
     */
    public AlphaPageTransformer(float mMinAlpha, ViewPager.PageTransformer pageTransformer) {
        this.mMinAlpha = mMinAlpha;
        this.mPageTransformer = pageTransformer;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pageTransform(View page, float position) {
        page.setScaleX(0.999f);//hack
        if (position < -1) {
            page.setAlpha(mMinAlpha);
        } else if (position <= 1) {
            if (position < 0) {
                // Left-hand side: with the default 0.5, position -0.5 gives 0.5 + 0.5 * 0.5 =
                // 0.75, and position -1 gives exactly 0.5.
                float factor = mMinAlpha + (1 - mMinAlpha) * (1 + position);
                page.setAlpha(factor);
            } else {
                // This mirrors the left side: position 0.25 gives 0.5 + 0.5 * 0.75 = 0.875.
                float factor = mMinAlpha + (1 - mMinAlpha) * (1 - position);
                page.setAlpha(factor);
            }
        } else {  // (1,+Infinity]
            page.setAlpha(mMinAlpha);
        }
    }
}
