/*
 * Receives broadcasts, reads each intent's action and does nothing else with it.
 */
package cn.teltaren.xxt.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ModuleController extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
	}
}
