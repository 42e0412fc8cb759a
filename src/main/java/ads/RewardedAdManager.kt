package ads

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.sm.smfmaincode.monetisationframework.ads.AdMobNativeInterstitialRewarded
import com.sm.soundsandringtones.main.MainActivity
import viewmodels.ResultViewModel

/**
 * The rewarded ad behind unlocking a sound. It loads at once; closing it after it was shown earns
 * the reward and reports onRewardedAdClosed(true), then the next one is loaded.
 */
class RewardedAdManager(val activity: MainActivity?, val adUnitId: String) :
    AdMobNativeInterstitialRewarded.AdStateListener {
    val adView: AdMobNativeInterstitialRewarded? =
        activity?.let { AdMobNativeInterstitialRewarded(it, null).apply { setAdMobNativeFullScreenInterface(this@RewardedAdManager) } }
    var isLoading = false
    private var shown = false

    init {
        load()
    }

    fun load() {
        val view = adView ?: return
        isLoading = true
        view.loadAd(activity, adUnitId)
    }

    fun isReady(): Boolean = !shown && adView?.isAdReady == true

    fun show(container: FrameLayout) {
        val view = adView ?: return
        if (!isReady()) return
        shown = true
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        view.showAd()
    }

    /** Called when an ad has loaded and been bound, before it is shown. */
    override fun onAdReady() {
        isLoading = false
        shown = false
    }

    override fun onAdLoadFailed() {
        isLoading = false
    }

    override fun onAdHidden() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        val host = activity
        if (shown && host != null && !host.isDestroyed) {
            host.adViewModel?.rewardEarned = true
            ViewModelProvider(host)[ResultViewModel::class.java].resultResp.value = "USER_UNLOCK_COMPLETED"
            host.onRewardedAdClosed(true)
        }
        load()
    }

    override fun onBeforeVisibilityChange() {}

    override fun onAdOpened() {}
}
