package zb

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** Back on the info screen returns to the screen it was opened from. */
class BackPressedHandler(val fragment: Fragment, val mode: Int) : OnBackPressedCallback(true) {
    /**
     * Enabled from creation, so this callback replaces the default back handling.
     */
    override fun handleOnBackPressed() {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
