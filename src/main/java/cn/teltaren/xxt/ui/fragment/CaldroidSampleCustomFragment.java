/*
 * A Caldroid calendar fragment that gives every month page the app's custom grid adapter and
 * records the month pager's scroll state, which callers read through getScrollState.
 */
package cn.teltaren.xxt.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.teltaren.xxt.adapter.CaldroidSampleCustomAdapter;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidSampleCustomFragment extends CaldroidFragment {
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Each month's adapter shares the fragment's caldroid data and extraData maps.
		return new CaldroidSampleCustomAdapter(getActivity(), month, year,
			getCaldroidData(), extraData);
	}

	/**
	 * Stays idle until the pager first reports a change.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	/** 月份翻页的滚动状态（ViewPager.SCROLL_STATE_*），从日期 ViewPager 记下。 */
	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is added rather than set, so other listeners on the date pager are kept.
		getDateViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
	}
}
