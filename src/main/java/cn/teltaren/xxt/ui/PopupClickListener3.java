/*
 * Any button in the popup closes it; only the cancel-follow button sends follow with 0 for the
 * shown account, with the activity receiving the response.
 */
package cn.teltaren.xxt.ui;

import android.view.View;
import android.view.View.OnClickListener;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;

/** 公众号详情页取消关注弹窗的按钮：关闭弹窗，“不再关注”时把取消关注发给服务器。 */
class PopupClickListener3 implements OnClickListener {

	final PublicAccountIntroduceActivity activity;

	PopupClickListener3(PublicAccountIntroduceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		if (v.getId() == R.id.public_account_popup_cancel_follow) {
			ApiRequestManager.getInstance(activity).follow(activity.account.getId(), 0, activity);
		}
	}
}
