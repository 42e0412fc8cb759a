package ads

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.sm.smfmaincode.Utils
import com.sm.soundsandringtones.main.MainActivity
import java.lang.ref.WeakReference

/**
 * MainActivity's ads: the unit ids, the banner, the interstitial and rewarded managers, the native
 * ads in slots 1 and 2 and the app-open ad of the application's AppOpenManager.
 */
class AdViewModel : ViewModel() {
    // Google's published test ad unit ids.
    val bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"
    val interstitialAdUnitId = "ca-app-pub-3940256099942544/2247696110"
    val rewardedAdUnitId = "ca-app-pub-3940256099942544/2247696110"
    val nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110"
    val appOpenAdUnitId = "ca-app-pub-3940256099942544/9257395921"

    var activityRef = WeakReference<MainActivity>(null)
    var mainActivity: MainActivity? = null
    var adsInitialized = false
    var interstitialManager: InterstitialAdManager? = null
    var rewardedManager: RewardedAdManager? = null
    var ironSourceManager: IronSourceManager? = null
    var isPaused = false
    var rewardEarned = false

    val nativeAds = arrayOfNulls<NativeAd>(3)
    val nativeAdReady = arrayOfNulls<Boolean>(3)

    private var bannerView: AdView? = null
    private var bannerLoaded = false

    fun areAdsEnabled(): Boolean = !Utils.isUserFromProblematicCountry

    fun showBanner(container: FrameLayout) {
        if (!areAdsEnabled()) return
        val banner = bannerView ?: AdView(container.context).also { view ->
            bannerView = view
            view.adUnitId = bannerAdUnitId
            view.adSize = AdSize.BANNER
            view.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    bannerLoaded = true
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    bannerLoaded = false
                }
            }
            view.loadAd(AdRequest.Builder().build())
        }
        if (banner.parent !== container) {
            (banner.parent as? ViewGroup)?.removeView(banner)
            container.addView(banner)
        }
    }

    fun isBannerLoaded(): Boolean = bannerLoaded

    /** The banner is rebuilt for the new orientation on the next showBanner. */
    fun onOrientationChanged() {
        bannerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bannerView?.destroy()
        bannerView = null
        bannerLoaded = false
    }

    fun loadInterstitial() {
        interstitialManager?.load()
    }

    fun isInterstitialReady(): Boolean = interstitialManager?.isReady() == true

    fun isInterstitialLoading(): Boolean = interstitialManager?.isLoading == true

    fun showInterstitial(container: FrameLayout) {
        interstitialManager?.show(container)
    }

    /** Shows the rewarded ad; without one ready the unlock fails and the next ad is requested. */
    fun showRewarded(container: FrameLayout) {
        val manager = rewardedManager
        if (manager != null && manager.isReady()) {
            manager.show(container)
        } else {
            if (manager?.isLoading == false) manager.load()
            mainActivity?.showUnlockResultDialog(false)
        }
    }

    fun loadNativeAds() {
        val activity = mainActivity ?: return
        if (!areAdsEnabled()) return
        for (slot in 1..2) {
            if (nativeAdReady[slot] == true) continue
            AdLoader.Builder(activity, nativeAdUnitId)
                .forNativeAd { ad ->
                    nativeAds[slot] = ad
                    nativeAdReady[slot] = true
                }
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }

    fun isNativeAdLoaded(): Boolean = nativeAdReady.any { it == true }

    fun showAdIfAvailable() {
        Utils.appOpenManager?.showAdIfAvailable()
    }

    fun isAdAvailable(): Boolean = Utils.appOpenManager?.isAdAvailable == true

    override fun onCleared() {
        bannerView?.destroy()
        nativeAds.forEach { it?.destroy() }
    }
}
