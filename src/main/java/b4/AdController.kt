package b4

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import ads.AdViewModel
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.sm.funnysounds.R
import com.sm.smfmaincode.Utils
import com.sm.smfmaincode.interfaces.CloseLoadingScreenAndLoadMainActivity
import com.sm.soundsandringtones.main.MainActivity
import logging.SessionTracker
import viewmodels.ResultViewModel

/**
 * The activity's consent and navigation: the splash gathers consent and shows the app-open ad
 * through it, and the screens move through it.
 */
class AdController(val activity: FragmentActivity) : CloseLoadingScreenAndLoadMainActivity {
    val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(activity)

    /**
     * Refreshes the consent information, then fetches the app-open ad and shows it if it has
     * arrived; without one the splash goes on at once.
     */
    fun gatherConsent() {
        consentInformation.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(),
            { showAppOpenAd() }, { showAppOpenAd() })
    }

    private fun showAppOpenAd() {
        val manager = Utils.appOpenManager
        val adViewModel = ViewModelProvider(activity)[AdViewModel::class.java]
        if (manager == null || !adViewModel.areAdsEnabled()) {
            ProceedWithSplash(0)
            return
        }
        manager.setCloseLoadingScreenAndLoadMainActivity(this)
        manager.fetchAd(adViewModel.appOpenAdUnitId)
        Handler(Looper.getMainLooper()).post {
            if (manager.isAdAvailable) manager.showAdIfAvailable() else ProceedWithSplash(0)
        }
    }

    /** Refreshes the consent information and shows the consent form, with the loading layout meanwhile. */
    fun requestConsentUpdate() {
        val loading = activity.findViewById<View>(R.id.info_consent_loading_layout)
        loading?.visibility = View.VISIBLE
        consentInformation.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadConsentForm(activity, { form ->
                loading?.visibility = View.GONE
                form.show(activity) { SessionTracker.logDebug() }
            }, { formError ->
                loading?.visibility = View.GONE
                Toast.makeText(activity, formError.message, Toast.LENGTH_SHORT).show()
            })
        }, { formError ->
            loading?.visibility = View.GONE
            Toast.makeText(activity, formError.message, Toast.LENGTH_SHORT).show()
        })
    }

    fun navigate(destinationId: Int, args: Bundle? = null) {
        (activity as MainActivity).navController?.navigate(destinationId, args)
    }

    /** Goes up one screen and reports result to MainActivity, when there is one. */
    fun navigateBack(result: String?) {
        (activity as MainActivity).navController?.navigateUp()
        if (result != null) ViewModelProvider(activity)[ResultViewModel::class.java].resultResp.value = result
    }

    /** Leaves the splash for the main menu after delayMillis; elsewhere it does nothing. */
    override fun ProceedWithSplash(delayMillis: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            val navController = (activity as MainActivity).navController
            if (!activity.isDestroyed && navController?.currentDestination?.id == R.id.fragmentSplash) {
                navController.navigate(R.id.fragmentMainMenu, null,
                    NavOptions.Builder().setPopUpTo(R.id.fragmentSplash, true).build())
                ViewModelProvider(activity)[ResultViewModel::class.java].resultResp.value = "ADD_READY"
            }
        }, delayMillis.toLong())
    }

    /** The splash is blank, so there is no loading screen to hide. */
    override fun hideLoadingScreenAppOpenAd() {
        SessionTracker.logDebug()
    }
}
