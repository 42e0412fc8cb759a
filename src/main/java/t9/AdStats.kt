package t9

import android.util.Log

/** Writes one line to the log when the ad statistics are reset. */
object AdStats {
    /**
     * Logs a fixed debug line; nothing else happens on reset.
     */
    @JvmStatic fun reset() { Log.d("AdStats", "reset") }
}
