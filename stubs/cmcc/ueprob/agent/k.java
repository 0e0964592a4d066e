/*
 * Stand-in for the carrier's user-experience statistics SDK (cmcc.ueprob.agent), which no registry
 * serves; the app calls its event entry under the SDK's obfuscated names (k.b). Nothing is recorded or sent.
 */
package cmcc.ueprob.agent;

import android.content.Context;

/** Event statistics; each call is accepted and dropped. */
public class k {

    public static void b(Context context, String eventId) {
    }
}
