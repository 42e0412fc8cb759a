package zb

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.sm.funnysounds.R
import com.sm.soundsandringtones.main.FragmentInfo

/**
 * The info screen's buttons: 0 back, 1 consent form, 2 privacy policy, 3 rate the app, 4 more
 * apps, 5 third-party libraries. A page no app can open is reported in a snackbar.
 */
class InfoClickListener(val fragment: FragmentInfo, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val packageName = fragment.requireContext().packageName
        // Codes 0 and 1 act and return; 2 to 4 open their links, and any other code opens the
        // libraries link.
        val link = when (code) {
            0 -> {
                NavHostFragment.findNavController(fragment).navigateUp()
                return
            }
            1 -> {
                fragment.refreshConsentInfo()
                return
            }
            2 -> fragment.getString(R.string.privacy_policy_url)
            // The market scheme needs a store app; with none installed, the catch below shows the
            // snackbar.
            3 -> "market://details?id=$packageName"
            4 -> fragment.getString(R.string.more_apps_url)
            else -> fragment.getString(R.string.third_party_libs_url)
        }
        // ActivityNotFoundException means no installed app handles the view intent.
        try {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            FragmentInfo.showSnackbar(fragment.requireView(), fragment.getString(R.string.no_app_to_open))
        }
    }
}
