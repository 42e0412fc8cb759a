// Stand-in for IronSource (not served by any registry here): it is told when the activity resumes
// and pauses, and has nothing to show or send.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private IronSource() {
    }

    /**
     * Does nothing, unlike IronSource.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
