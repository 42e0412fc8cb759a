/*
 * Robolectric tests of the ad flow: app-open ads, the full-screen native interstitial, the
 * app-open check on resume, and the ad managers after activity recreation. Each test records
 * listener callbacks as strings in events and compares the exact sequence, so both the order and
 * the count of callbacks are checked. idle runs pending work between steps, and TestApp.reset runs
 * after each test.
 */
package com.sm.soundsandringtones

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.StandInAds
import com.sm.funnysounds.R
import com.sm.smfmaincode.AppOpenManager
import com.sm.smfmaincode.Utils
import com.sm.smfmaincode.interfaces.CloseLoadingScreenAndLoadMainActivity
import com.sm.smfmaincode.monetisationframework.ads.AdMobNativeFullScreenInterstitial
import com.sm.soundsandringtones.TestApp.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<String>()

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun appOpenAdShowsOverTheCurrentActivityAndItsDismissalProceedsWithTheSplash() {
        val manager = AppOpenManager(RuntimeEnvironment.getApplication() as Utils)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.setCloseLoadingScreenAndLoadMainActivity(object : CloseLoadingScreenAndLoadMainActivity {
            override fun ProceedWithSplash(delayMillis: Int) { events += "proceed $delayMillis" }
            override fun hideLoadingScreenAppOpenAd() { events += "hide" }
        })
        manager.fetchAd("app-open")
        // Loading completes only when pending work runs, so the ad is unavailable until idle.
        assertFalse(manager.isAdAvailable)
        idle()
        assertTrue(manager.isAdAvailable)

        manager.showAdIfAvailable()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        assertSame(activity, ad.ownerActivity)
        // Showing hides the loading screen at once; proceeding with the splash waits for the
        // dismissal.
        assertEquals(listOf("hide"), events)
        ad.dismiss()
        idle()
        // Dismissal proceeds with a 300 ms delay and uses up the ad, so no ad is available
        // afterwards.
        assertEquals(listOf("hide", "proceed 300"), events)
        assertFalse(manager.isAdAvailable)
    }

    @Test
    fun fullScreenInterstitialLoadsBindsShowsAndHides() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = AdMobNativeFullScreenInterstitial(activity, null)
        interstitial.setAdMobNativeFullScreenInterface(recorder())
        interstitial.loadAd(activity, "interstitial")
        idle()
        assertEquals(listOf("ready"), events)
        assertTrue(interstitial.isAdReady)
        // The loaded ad's headline is already bound into the view, which stays hidden until show.
        assertEquals(StandInAds.HEADLINE, interstitial.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals(View.GONE, interstitial.visibility)

        interstitial.show()
        idle()
        assertEquals(View.VISIBLE, interstitial.visibility)
        interstitial.findViewById<View>(R.id.close_ad_button_x).performClick()
        assertEquals(View.GONE, interstitial.visibility)
        // Both show and close report a visibility change, hidden follows only the close, and
        // opened is not reported in this flow.
        assertEquals(listOf("ready", "visibility", "visibility", "hidden"), events)
    }

    @Test
    fun failedLoadReachesTheListener() {
        // Makes loads fail, so the listener hears only failed and the ad is never ready.
        StandInAds.failLoads = true
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = AdMobNativeFullScreenInterstitial(activity, null)
        interstitial.setAdMobNativeFullScreenInterface(recorder())
        interstitial.loadAd(activity, "interstitial")
        idle()
        assertEquals(listOf("failed"), events)
        assertFalse(interstitial.isAdReady)
    }

    @Test
    fun aResumeShowsNoAppOpenAdPastItsSkipAndPauseChecks() {
        val controller = TestApp.launch()
        Utils.appOpenManager!!.fetchAd("app-open")
        idle()
        // A pause followed by a resume, with an app-open ad loaded; afterwards the latest dialog
        // must not be showing.
        controller.pause().resume()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aRecreatedActivityGetsAdManagersOfItsOwn() {
        val controller = TestApp.launch()
        val adViewModel = controller.get().adViewModel
        // Recreation must keep the same AdViewModel while each of its ad managers is pointed at
        // the new activity.
        val recreated = controller.recreate().get()
        idle()
        assertSame(adViewModel, recreated.adViewModel)
        assertSame(recreated, adViewModel!!.interstitialManager!!.activity)
        assertSame(recreated, adViewModel.rewardedManager!!.activity)
        assertSame(recreated, adViewModel.ironSourceManager!!.activity)
    }

    private fun recorder() = object : AdMobNativeFullScreenInterstitial.FullScreenListener {
        override fun onAdOpened() { events += "opened" }
        override fun onVisibilityChanged() { events += "visibility" }
        override fun onAdReady() { events += "ready" }
        override fun onAdFailedToLoad() { events += "failed" }
        override fun onHideComplete() { events += "hidden" }
    }
}
