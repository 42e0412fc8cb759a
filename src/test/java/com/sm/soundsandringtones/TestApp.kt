package com.sm.soundsandringtones

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.StandInAds
import com.sm.funnysounds.R
import com.sm.smfmaincode.AppOpenManager
import androidx.fragment.app.Fragment
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.FragmentSoundsList
import com.sm.soundsandringtones.main.MainActivity
import handlers.ItemClickHandler
import helpers.AdHelper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import player.AdsManager
import java.time.Duration

/** Starts the app as the launcher does and walks it as a user would. */
object TestApp {
    /**
     * Runs the main-looper tasks due within millis of fake time; with 0 only what is due now runs.
     * StandInAds loads post to this looper, so no ad loads or shows without a call here.
     */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun startAtMainMenu(): MainActivity = launch().get()

    /** Launches MainActivity, closes the app-open ad if one shows and waits for the main menu. */
    fun launch(): ActivityController<MainActivity> {
        // Every media source reports a 1000 ms duration, so ShadowMediaPlayer can prepare the
        // app's sounds without media info being registered for each one.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets the posted loads run, so an app-open ad that is going to show is already on screen
        // as a dialog.
        idle()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
        // One second of fake time for what follows the ad, before the destination is checked.
        idle(1000)
        assertEquals(R.id.fragmentMainMenu, controller.get().navController!!.currentDestination!!.id)
        return controller
    }

    /**
     * The fragment the nav host shows now; throws if there is no nav host or no shown fragment.
     */
    fun current(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    fun openCategory(activity: MainActivity, title: String): FragmentSoundsList {
        clickText(activity.findViewById(R.id.category_wrapper), title)
        return current(activity) as FragmentSoundsList
    }

    fun rowNames(list: FragmentSoundsList): List<String> = list.adapter!!.items.map { it.name }

    fun openSound(activity: MainActivity, list: FragmentSoundsList, position: Int): FragmentSoundExpanded {
        // Calls the click handler directly, so the row does not have to be laid out or shown.
        ItemClickHandler(20, list, AdHelper.controllerFor(activity)).onItemClick(position)
        idle()
        // Opening a sound may show the interstitial first; the user closes it.
        find(activity.findViewById(R.id.full_screen_ad_container)) { it.id == R.id.close_ad_button_x }?.performClick()
        return current(activity) as FragmentSoundExpanded
    }

    fun destination(activity: MainActivity): Int = activity.navController!!.currentDestination!!.id

    /** The shown TextViews under view, in layout order. */
    fun texts(view: View): List<String> {
        // A hidden view hides its whole subtree, and blank texts are left out.
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** Clicks the first shown view under root whose text is text, or the clickable view holding it. */
    fun clickText(root: View, text: String) {
        // Throws NullPointerException when no shown TextView has exactly this text.
        var view: View = find(root) { it is TextView && it.text.toString() == text }!!
        // Climbs to the nearest clickable ancestor, which is the view that takes the tap.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        // Depth first in child order, so the first match in layout order wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Undoes what a test leaves in the process: the player, the stand-ins' switch, an app-open ad
     * left showing, the night mode, the AndroidViewModel factory that keeps the first test's
     * Application, and AppCompat's list of live activities, which would apply a later test's night
     * mode to this test's activities.
     */
    fun reset() {
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AdsManager.getInstance().stop()
        AdsManager.getInstance().repeatEnabled = false
        StandInAds.failLoads = false
        AppOpenManager.isShowingAd = false
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}
