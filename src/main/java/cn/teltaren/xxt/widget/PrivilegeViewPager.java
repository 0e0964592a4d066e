/*
 * RelativeLayout that inflates a layout holding a ClipViewPager, which scales pages as they move.
 * Touches on the rl_view container are passed to the pager, so swipes that land outside the
 * pager's own bounds still turn pages.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.magicviewpager.transformer.ScaleInPageTrasnformer;

public class PrivilegeViewPager extends RelativeLayout implements View.OnTouchListener {

	public ClipViewPager mViewPager;

	public PrivilegeViewPager(Context context) {
		this(context, null);
	}

	public PrivilegeViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PrivilegeViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.layout_my_viewpager, this);
		mViewPager = (ClipViewPager) view.findViewById(R.id.clip_viewpager);
		view.findViewById(R.id.rl_view).setOnTouchListener(this);
		mViewPager.setPageTransformer(true, new ScaleInPageTrasnformer());
		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);// 预加载前后三个item，左右滑动时效果完整

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the pager's own result, so the container consumes the touch only when the pager
		// handles it.
		return mViewPager.dispatchTouchEvent(event);
	}

	public void setAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}
}
