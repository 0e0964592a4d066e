package cn.teltaren.xxt.ui.cents;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.cents.CentsGiftBean;

/** 礼品兑换：点礼品看详情 */
class GDCentsExchangeItemClickListener implements AdapterView.OnItemClickListener {
	private final GDCentsExchangeActivity activity;

	GDCentsExchangeItemClickListener(GDCentsExchangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof CentsGiftBean) {
			Intent intent = new Intent(activity, GDCentsExchangeDetailActivity.class);
			intent.putExtra("giftBean", (CentsGiftBean) item);
			intent.putExtra("centsNumber", activity.centsNumber);
			activity.startActivity(intent);
		}
	}
}
