// Stand-in for Google Mobile Ads (not served by any registry here): the switch a test uses to make
// every ad load of this stand-in fail.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    /** When true, every load reports onAdFailedToLoad with NO_FILL instead of a test ad. */
    public static volatile boolean failLoads = false;

    public static final String HEADLINE = "Test Ad";
    public static final String BODY = "This is a test ad from the ads stand-in.";
    public static final String CALL_TO_ACTION = "Open";

    private StandInAds() {
    }

    /** Loads finish on a later turn of the main looper, as the real SDK's do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill (ads stand-in set to fail).", "com.google.android.gms.ads");
    }
}
