/*
 * A page transformer that gives every page the same slight scale, whatever its position.
 */
package cn.teltaren.xxt.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 不做变换的 PageTransformer，作为其他变换的默认底层。
 * 设置了 PageTransformer 的 ViewPager 会给页面开启硬件层，scaleX 取 0.999 只为让系统认为页面有变换。
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

	/**
	 * A shared instance. It holds no fields, so one object can serve any number of pagers.
	 */
	public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

	@Override
	public void transformPage(View page, float position) {
		// The scale is the same for every position, so pages look unscaled to the eye.
		page.setScaleX(0.999f);
	}
}
