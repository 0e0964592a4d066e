/*
 * Service that accepts start requests, does nothing with them, and refuses binding.
 */
package cn.teltaren.xxt.xmppcore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class Service2 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Not sticky, so the system won't recreate this service after killing its process.
        return START_NOT_STICKY;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind.
        return null;
    }
}
