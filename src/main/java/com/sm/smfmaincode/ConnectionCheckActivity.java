/*
 * Reports whether the device has an active network by asking the system ConnectivityManager; it
 * checks only that an active network exists.
 */
package com.sm.smfmaincode;

import android.content.Context;
import android.net.ConnectivityManager;

class ConnectionCheckActivity {
    private final Context context;

    public ConnectionCheckActivity(Context context) {
        this.context = context;
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }
}
