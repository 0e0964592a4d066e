/*
 * The cancel button of the exchange confirmation dialog only dismisses it. Nothing is sent, and
 * the detail page stays as it was.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.view.View;

/** 礼品详情：取消兑换 */
class ExchangeDialogCancelListener implements View.OnClickListener {
	private final GDCentsExchangeDetailActivity activity;
	private final AlertDialog dialog;

	ExchangeDialogCancelListener(GDCentsExchangeDetailActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
