/*
 * Stand-in for the carrier statistics agent (com.chinaMobile.MobileAgent), which no registry
 * serves; only the members this app calls. Nothing is recorded or sent.
 */
package com.chinaMobile;

import android.content.Context;

/** Page and event statistics; each call is accepted and dropped. */
public class MobileAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
