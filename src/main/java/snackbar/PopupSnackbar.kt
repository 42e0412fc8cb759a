package snackbar

import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar

/** A snackbar whose action the caller sets up on its content layout. */
class PopupSnackbar(val snackbar: Snackbar) {
    val snackbarView: ViewGroup
        get() = snackbar.view as ViewGroup
    var hasAction = false

    fun show() = snackbar.show()

    fun dismiss() = snackbar.dismiss()

    companion object {
        // A null message is shown as empty text instead of failing; the bar lasts LENGTH_LONG.
        @JvmStatic
        fun make(view: View, message: String?): PopupSnackbar =
            PopupSnackbar(Snackbar.make(view, message ?: "", Snackbar.LENGTH_LONG))
    }
}
