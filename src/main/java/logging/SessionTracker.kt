package logging

import android.util.Log

/**
 * Session and debug events: each call writes one line to the log.
 */
object SessionTracker {
    private const val TAG = "SessionTracker"

    @JvmStatic fun recordEvent() { Log.d(TAG, "event") }
    @JvmStatic fun recordEnd() { Log.d(TAG, "end") }
    @JvmStatic fun getSessionLog() { Log.d(TAG, "session log") }
    @JvmStatic fun track() { Log.d(TAG, "track") }
    @JvmStatic fun logDebug() { Log.d(TAG, "debug") }
    @JvmStatic fun logWarning() { Log.w(TAG, "warning") }
    @JvmStatic fun trackError() { Log.e(TAG, "error") }
}
