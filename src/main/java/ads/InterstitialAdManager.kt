package ads

import android.view.ViewGroup
import android.widget.FrameLayout
import com.sm.smfmaincode.monetisationframework.ads.AdMobNativeFullScreenInterstitial
import com.sm.soundsandringtones.main.MainActivity

/**
 * The interstitial: a full-screen native ad shown in MainActivity's full_screen_ad_container. After
 * it is closed the next one is loaded.
 */
class InterstitialAdManager(val activity: MainActivity?, val adUnitId: String) :
    AdMobNativeFullScreenInterstitial.FullScreenListener {
    val adView: AdMobNativeFullScreenInterstitial? =
        activity?.let { AdMobNativeFullScreenInterstitial(it, null).apply { setAdMobNativeFullScreenInterface(this@InterstitialAdManager) } }
    var isLoading = false
    private var ready = false

    fun load() {
        val view = adView ?: return
        isLoading = true
        view.loadAd(activity, adUnitId)
    }

    fun isReady(): Boolean = ready && adView?.isAdReady == true

    fun show(container: FrameLayout) {
        val view = adView ?: return
        if (!isReady()) return
        ready = false
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        view.show()
    }

    override fun onAdReady() {
        isLoading = false
        ready = true
    }

    override fun onAdFailedToLoad() {
        isLoading = false
        ready = false
    }

    override fun onHideComplete() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        load()
    }

    override fun onAdOpened() {}

    override fun onVisibilityChanged() {}
}
