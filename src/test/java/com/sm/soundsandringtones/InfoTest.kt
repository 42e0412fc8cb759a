/*
 * Drives the info screen under Robolectric: each test reaches it from the main menu through
 * openInfo, clicks its buttons and checks the result. The results checked are the navigation
 * destination, the UMP consent status, the intents the application recorded as started, and the
 * saved night mode. The click helper runs idle after each click so that queued work settles before
 * the assertions. tearDown calls TestApp.reset after every test.
 */
package com.sm.soundsandringtones

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.sm.funnysounds.R
import com.sm.soundsandringtones.TestApp.destination
import com.sm.soundsandringtones.TestApp.idle
import com.sm.soundsandringtones.TestApp.startAtMainMenu
import com.sm.soundsandringtones.TestApp.texts
import com.sm.soundsandringtones.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    @After
    fun tearDown() = TestApp.reset()

    /**
     * Asserts the destination before returning, so a test that never reaches the info screen fails
     * here and not in a later, less telling assertion.
     */
    private fun openInfo(): MainActivity {
        val activity = startAtMainMenu()
        activity.findViewById<View>(R.id.info_button).performClick()
        idle()
        assertEquals(R.id.fragmentInfo, destination(activity))
        return activity
    }

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun infoOpensFromTheMenuAndBothBacksReturnToIt() {
        var activity = openInfo()
        click(activity, R.id.fragment_info_back_button)
        assertEquals(R.id.fragmentMainMenu, destination(activity))
        // The second trip leaves through the system back dispatcher instead of the screen's own
        // button, so both return paths are covered.
        click(activity, R.id.info_button)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.fragmentMainMenu, destination(activity))
        // Back on the menu, the info screen's callbacks are gone and back closes the app.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun consentButtonShowsTheFormWhileLoadingAndKeepsTheConsent() {
        val activity = openInfo()
        val loading = activity.findViewById<View>(R.id.info_consent_loading_layout)
        // There is no idle between this click and the check, so the loading layout is seen while
        // the form load is still queued; the idle after it lets the load finish and hide the
        // layout.
        activity.findViewById<View>(R.id.info_consent_info_button).performClick()
        assertEquals(View.VISIBLE, loading.visibility)
        idle()
        assertEquals(View.GONE, loading.visibility)
        val form = ShadowDialog.getLatestDialog()
        assertTrue(form.isShowing)
        // Dismissing the form and idling is what must leave the consent status at OBTAINED.
        form.dismiss()
        idle()
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
            UserMessagingPlatform.getConsentInformation(activity).consentStatus)
    }

    @Test
    fun linksOpenTheirPagesOrSayThatNoAppCanOpenThem() {
        val activity = openInfo()
        val app = shadowOf(activity.application)
        click(activity, R.id.info_privacy_policy_button)
        assertEquals(activity.getString(R.string.privacy_policy_url), app.nextStartedActivity.dataString)
        click(activity, R.id.info_rate_app_button)
        val rate = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.sm.funnysounds", rate.dataString)
        click(activity, R.id.info_more_apps_button)
        assertEquals(activity.getString(R.string.more_apps_url), app.nextStartedActivity.dataString)

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so this last link takes the failure path that shows no_app_to_open.
        app.checkActivities(true)
        click(activity, R.id.info_third_party_libs_button_button)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.no_app_to_open)))
        // A link that cannot open leaves the user on the info screen.
        assertEquals(R.id.fragmentInfo, destination(activity))
    }

    @Test
    fun themeChoiceIsShownSavedAndAppliedAtOnce() {
        val activity = openInfo()
        // With no saved theme, the system option starts checked.
        assertTrue(activity.findViewById<RadioButton>(R.id.radioSystem).isChecked)
        click(activity, R.id.radioDark)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default of -1 makes a missing selected_theme entry fail the check instead of
        // matching.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES,
            activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).getInt("selected_theme", -1))
    }
}
