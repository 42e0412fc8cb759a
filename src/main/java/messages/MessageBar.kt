package messages

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * A message bar shown for a fixed time; then it closes and its listener runs. A bar that is not
 * dismissible cannot be swiped away.
 */
class MessageBar(val code: Int, val dismissible: Boolean) {
    fun show(activity: Activity, message: String, durationMillis: Long, listener: Runnable) {
        // Indefinite length, so the delayed task below, not the snackbar, decides when the bar
        // closes.
        val bar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
        if (!dismissible) {
            bar.behavior = object : BaseTransientBottomBar.Behavior() {
                override fun canSwipeDismissView(child: View): Boolean = false
            }
        }
        bar.show()
        // The main looper runs the dismiss and the listener on the UI thread; the listener runs
        // even if the bar was swiped away earlier.
        Handler(Looper.getMainLooper()).postDelayed({
            bar.dismiss()
            listener.run()
        }, durationMillis)
    }
}
