/*
 * Shrinks ViewPager pages toward a minimum scale as they move off centre, after the base class has
 * run any wrapped transformer. The scale goes linearly from 1 at position 0 to the minimum at ±1
 * and holds there beyond. The horizontal pivot slides from the page centre toward the edge that
 * faces the centred page, so a page leaving to either side shrinks toward its neighbour.
 */
package cn.teltaren.xxt.magicviewpager.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInPageTrasnformer extends BasePageTransformer {

    private static final float DEFAULT_MIN_SCALE = 0.85f;
    private float mMinScale = DEFAULT_MIN_SCALE;

    public ScaleInPageTrasnformer() {
    }

    public ScaleInPageTrasnformer(float minScale) {
        this(minScale, NonPageTransformer.INSTANCE);
    }

    public ScaleInPageTrasnformer(ViewPager.PageTransformer transformer) {
        this(DEFAULT_MIN_SCALE, transformer);
    }

    public ScaleInPageTrasnformer(float mMinScale, ViewPager.PageTransformer pageTransformer) {
        this.mMinScale = mMinScale;
        this.mPageTransformer = pageTransformer;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pageTransform(View page, float position) {

        int pageWidth = page.getWidth();
        // The pivots are first reset to the centre on every call, using integer halves of the
        // size. Each branch below then overrides pivot X for its range.
        page.setPivotY(page.getHeight() / 2);
        page.setPivotX(pageWidth / 2);

        if (position < -1) { // [-Infinity,-1)
            page.setScaleX(mMinScale);
            page.setScaleY(mMinScale);
            // The page is fully off to the left, so the pivot sits on its right edge, next to the
            // visible pages.
            page.setPivotX(pageWidth);
        } else if (position <= 1) {// [-1,1]
            if (position < 0) { // [-1,0]
                // Example with 0.85: position -0.4 gives 0.6 * 0.15 + 0.85 = 0.94, and pivot X =
                // width * 0.7. At -1 this reaches 0.85 with the pivot on the right edge.
                float scaleFacotr = (1 + position) * (1 - mMinScale) + mMinScale;
                page.setScaleX(scaleFacotr);
                page.setScaleY(scaleFacotr);
                page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
            } else { // [0,1]
                float scaleFacotr = (1 - position) * (1 - mMinScale) + mMinScale;
                page.setScaleX(scaleFacotr);
                page.setScaleY(scaleFacotr);
                // At position 0 the pivot is the centre, and at 1 it is the left edge, matching
                // the branch below.
                page.setPivotX(pageWidth * (0.5f * (1 - position)));
            }

        } else { // (1,+Infinity]
            page.setPivotX(0);
            page.setScaleX(mMinScale);
            page.setScaleY(mMinScale);
        }

    }
}
