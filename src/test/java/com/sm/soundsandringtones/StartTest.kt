/*
 * Checks app start: the main menu's categories and counts, the native ad that arrives on a retry,
 * the launch counter, a saved dark theme, back closing the app, and the menu still working when ad
 * loads fail. Each test begins with startAtMainMenu, and tearDown runs TestApp.reset afterwards.
 */
package com.sm.soundsandringtones

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.StandInAds
import com.sm.funnysounds.R
import com.sm.soundsandringtones.TestApp.clickText
import com.sm.soundsandringtones.TestApp.destination
import com.sm.soundsandringtones.TestApp.idle
import com.sm.soundsandringtones.TestApp.startAtMainMenu
import com.sm.soundsandringtones.TestApp.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun startsAtTheMainMenuWithTheCategoriesCountedFromTheData() {
        val activity = startAtMainMenu()
        val categories = texts(activity.findViewById(R.id.category_wrapper))
        // Names alternate with counts; the 10 of All sounds is the 4 + 3 + 3 of the other
        // categories, and Favorites starts at 0.
        assertEquals(
            listOf("All sounds", "10 sounds", "Favorites", "0 sounds", "Animals", "4 sounds",
                "Funny", "3 sounds", "Cartoon", "3 sounds"), categories
        )
        assertEquals("Funny Sounds", texts(activity.findViewById(R.id.fragment_main_menu_tittle)).single())
        // The native ad arrives on the retry 2 s after the first, empty attempt.
        idle(2000)
        assertTrue(texts(activity.findViewById(R.id.main_menu_ad_container)).contains(StandInAds.HEADLINE))
        val launches = activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("launch_count", 0)
        // One start after a reset must leave launch_count at exactly 1.
        assertEquals(1, launches)
    }

    @Test
    fun savedDarkThemeIsAppliedAtStart() {
        // Written before start so the activity can read it at launch; commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).edit()
            .putInt("selected_theme", AppCompatDelegate.MODE_NIGHT_YES).commit()
        val activity = startAtMainMenu()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Beyond the delegate's default, the created activity's own configuration must carry the
        // night flag.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun backOnTheMainMenuClosesTheApp() {
        val activity = startAtMainMenu()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedAdLoadsLeaveTheMenuWorking() {
        // Set before start so the first ad attempt and its retry both fail.
        StandInAds.failLoads = true
        val activity = startAtMainMenu()
        idle(2000)
        // After both attempts fail, the shimmer placeholder is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_menu_ad_container_shimmer_layout).visibility)
        clickText(activity.findViewById(R.id.category_wrapper), "Animals")
        // Category taps still navigate to the sound list despite the failed ads.
        assertEquals(R.id.fragmentSoundsList, destination(activity))
    }
}
