/*
 * Creates a notification channel with red lights and a badge enabled, and returns the channel's
 * id.
 */
package app.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

public class NotificationChannelHelper {
    public static String createChannel(String channelId, String channelName, int importance, NotificationManager notificationManager) {
        // Channels exist only from Android 8.0 (API 26). On older versions nothing is created and
        // null is returned, so callers must accept a null id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            return channel.getId();
        } else {
            return null;
        }
    }
}
