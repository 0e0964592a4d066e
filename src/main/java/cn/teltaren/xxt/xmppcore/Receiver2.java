/*
 * Broadcast receiver whose onReceive does nothing, so every delivered intent goes unhandled.
 */
package cn.teltaren.xxt.xmppcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
