package helpers

import androidx.fragment.app.FragmentActivity
import b4.AdController

object AdHelper {
    /** The activity's AdController. */
    @JvmStatic
    fun controllerFor(activity: FragmentActivity): AdController = AdController(activity)
}
