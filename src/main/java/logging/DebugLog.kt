package logging

import android.util.Log

/** Writes one debug line to the log. */
object DebugLog {
    @JvmStatic fun log() { Log.d("DebugLog", "log") }
}
