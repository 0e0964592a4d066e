/*
 * Treats a call within 700 ms after the last accepted call as a rapid click; rapid calls do not
 * move the reference time.
 */
package app.ui.dialog;

public class ClickThrottle {
    private static long lastClickTime = 0L;

    private ClickThrottle() {
    }

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        
        long timeDelta = now - lastClickTime;
        if (0 < timeDelta && timeDelta < 700)
            return true;

        lastClickTime = now;
        return false;
    }
}
