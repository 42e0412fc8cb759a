// Stand-in for IronSource (not served by any registry here): it only follows the activity's
// resumed state, as the SDK is told of it.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private static boolean resumed;

    private IronSource() {
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }
}
