package t8

import android.view.View
import snackbar.PopupSnackbar

/**
 * Passes through to PopupSnackbar.make, which accepts a null message.
 */
object SnackbarHelper {
    /** A snackbar with the message, on the layout the view is in. */
    @JvmStatic
    fun make(view: View, message: String?): PopupSnackbar = PopupSnackbar.make(view, message)
}
