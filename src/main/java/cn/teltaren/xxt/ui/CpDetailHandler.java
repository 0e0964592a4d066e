/*
 * Handles messages for the detail activity on its thread, reading and changing that activity's
 * fields directly. Code 4 needs a response with a non-empty access token. Type 1 apps then open
 * the detail site with the token, and other types launch the app through ActivityNavigator. The
 * other codes bind the data, disable ordering, or open the returned address.
 */
package cn.teltaren.xxt.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.bean.CpAppEnterResponse;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;

/**
 * 应用详情页（广东）：1 显示详情；4 授权（10084）后启动应用，网页应用打开其地址；
 * 5 没有可开通的业务时停用订购按钮；7 打开网页应用地址（10082）。
 */
class CpDetailHandler extends Handler {
	private final GuangdongFoundDetailActivity activity;

	CpDetailHandler(GuangdongFoundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message with any other code, or lacking the data its branch needs, is ignored.
		if (msg.what == 1) {
			activity.bindData();
		} else if (msg.what == 4 && msg.obj != null
				&& !TextUtils.isEmpty(((FoundCpAppLoginResponse) msg.obj).getAccessToken())) {
			FoundCpAppLoginResponse response = (FoundCpAppLoginResponse) msg.obj;
			if (activity.cpBean.getType() == 1) {
				if (activity.details != null) {
					// For site "S" and token "T", the browser gets
					// "S?callBackFunc=login&accessToken=T"; nothing opens while details is still
					// null.
					activity.openBrowser(activity.details.getSite() + "?callBackFunc=login&accessToken="
							+ response.getAccessToken(), 1, activity.details.getName());
				}
			} else {
				ActivityNavigator.launchAppWithLogin(activity, activity.cpBean.getType(), activity.startPackage,
						activity.startClass, response);
			}
		} else if (msg.what == 5 && activity.businessCanList.isEmpty()) {
			activity.orderButton.setEnabled(false);
		} else if (msg.what == 7 && msg.obj != null) {
			activity.openBrowser(((CpAppEnterResponse) msg.obj).getUrl(), 1, activity.cpBean.getName());
		}
	}
}
