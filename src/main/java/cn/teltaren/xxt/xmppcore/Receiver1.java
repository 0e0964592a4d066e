/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package cn.teltaren.xxt.xmppcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
