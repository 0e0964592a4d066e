/*
 * Loads the gift list from the start or from the end of what is already shown, depending on which
 * end was pulled.
 */
package cn.teltaren.xxt.ui.cents;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.http.cents.CentsGiftApi;

/** 礼品兑换：下拉从头加载，上拉接着已有的礼品加载 */
class GDCentsExchangeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final GDCentsExchangeActivity activity;

	GDCentsExchangeRefreshListener(GDCentsExchangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down starts at offset 0. A pull-up uses the number of gifts already shown, so 20
		// loaded gifts ask for offset 20.
		activity.requestOffset = refreshView.isHeaderShown() ? 0 : activity.exchangeAdapter.getCount();
		// Each request asks for 10 gifts, and the activity is both context and callback.
		CentsGiftApi.getInstance().requestGiftList(activity, activity.requestOffset, activity.giftType, 10, activity);
		// The refresh indicator is stopped at once, not when the reply arrives.
		refreshView.onRefreshComplete();
	}
}
