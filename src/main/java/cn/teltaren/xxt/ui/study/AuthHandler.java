/*
 * Handler bound to AuthActivity that overrides nothing, so messages sent to it have no effect.
 */
package cn.teltaren.xxt.ui.study;

import android.os.Handler;

/**
 * 授权页的消息处理（页面不发消息）。
 */
class AuthHandler extends Handler {
	private final AuthActivity activity;

	AuthHandler(AuthActivity activity) {
		this.activity = activity;
	}
}
