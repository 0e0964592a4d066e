/*
 * Chains page transformers: each transformPage call first passes the page and position to the
 * wrapped transformer, then to the subclass's pageTransform. The subclass's settings therefore win
 * on any property both of them set.
 */
package cn.teltaren.xxt.magicviewpager.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    public static final float DEFAULT_CENTER = 0.5f;

    protected ViewPager.PageTransformer mPageTransformer = NonPageTransformer.INSTANCE;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transformPage(View page, float position) {
        // A null wrapped transformer is skipped, so the subclass still runs.
        if (mPageTransformer != null) {
            mPageTransformer.transformPage(page,position);
        }
        pageTransform(page,position);
    }

    protected abstract void pageTransform(View page, float position);
}
