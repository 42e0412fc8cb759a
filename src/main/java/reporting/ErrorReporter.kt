package reporting

import android.util.Log

/** Writes one error line to the log. */
object ErrorReporter {
    /**
     * Logs a fixed message only; no error details are passed.
     */
    @JvmStatic fun report() { Log.e("ErrorReporter", "error reported") }
}
