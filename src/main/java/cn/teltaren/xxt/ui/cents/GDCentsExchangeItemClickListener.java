/*
 * Opens the detail page of the tapped gift and passes the gift and the activity's centsNumber as
 * extras.
 */
package cn.teltaren.xxt.ui.cents;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import cn.teltaren.xxt.bean.cents.CentsGiftBean;

/** 礼品兑换：点礼品看详情 */
class GDCentsExchangeItemClickListener implements AdapterView.OnItemClickListener {
	private final GDCentsExchangeActivity activity;

	GDCentsExchangeItemClickListener(GDCentsExchangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so those are subtracted to get the adapter index.
		// For example, with one header, position 3 maps to gifts index 2.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		List<CentsGiftBean> gifts = activity.exchangeAdapter.getItems();
		// Taps on a header (a negative index) or on anything past the last gift are ignored.
		if (index >= 0 && index < gifts.size()) {
			Intent intent = new Intent(activity, GDCentsExchangeDetailActivity.class);
			intent.putExtra("giftBean", gifts.get(index));
			intent.putExtra("centsNumber", activity.centsNumber);
			activity.startActivity(intent);
		}
	}
}
