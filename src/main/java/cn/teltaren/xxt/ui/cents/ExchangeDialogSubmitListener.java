/*
 * The confirm button of the exchange dialog sends the exchange request for the gift on the detail
 * page.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.view.View;

import cn.teltaren.xxt.http.cents.CentsGiftApi;

/** 礼品详情：确定兑换 */
class ExchangeDialogSubmitListener implements View.OnClickListener {
	private final GDCentsExchangeDetailActivity activity;
	private final AlertDialog dialog;

	ExchangeDialogSubmitListener(GDCentsExchangeDetailActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the request starts.
		dialog.dismiss();
		// The activity is passed as both context and result callback, so the detail page gets the
		// reply.
		CentsGiftApi.getInstance().exchangeGift(activity, activity.giftId, activity);
	}
}
