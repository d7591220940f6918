/*
 * Stand-in for the Flurry analytics SDK, which the registry does not serve: each event is only
 * written to the log.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    public static void logEvent(String eventId, boolean timed) {
        Log.i("FlurryAgent", "event " + eventId + (timed ? " (timed)" : ""));
    }
}
