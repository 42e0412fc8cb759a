/*
 * Exercises the sound lists and the expanded sound pager: opening categories, playback through the
 * AdsManager singleton, favorites and unlocks kept in favorites_prefs, volume kept in step with
 * AudioManager, and the pager's reserved ad positions. Each test starts at the main menu and moves
 * with the TestApp helpers openCategory, openSound and clickText, using idle to let queued and
 * timed work run. Results come from views, shared preferences and the activity's ResultViewModel,
 * whose resultResp records how a list was left.
 */
package com.sm.soundsandringtones

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ads.AdViewModel
import com.google.android.gms.ads.StandInAds
import com.sm.funnysounds.R
import com.sm.soundsandringtones.TestApp.clickText
import com.sm.soundsandringtones.TestApp.current
import com.sm.soundsandringtones.TestApp.openCategory
import com.sm.soundsandringtones.TestApp.openSound
import com.sm.soundsandringtones.TestApp.rowNames
import com.sm.soundsandringtones.TestApp.destination
import com.sm.soundsandringtones.TestApp.find
import com.sm.soundsandringtones.TestApp.idle
import com.sm.soundsandringtones.TestApp.startAtMainMenu
import com.sm.soundsandringtones.TestApp.texts
import com.sm.soundsandringtones.helper.DialogSetAs
import com.sm.soundsandringtones.helper.DialogStopPlayback
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.FragmentSoundsList
import com.sm.soundsandringtones.main.MainActivity
import handlers.ItemClickHandler
import helpers.AdHelper
import model.SoundItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import player.AdsManager
import soundpager.PlaceholderItem
import soundpager.SoundPagerAdapter
import viewmodels.ResultViewModel

@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    @After
    fun tearDown() = TestApp.reset()

    /**
     * Maps the pager's current index through itemAt; the cast fails if that page is a placeholder
     * and not a sound.
     */
    private fun pageName(expanded: FragmentSoundExpanded): String =
        (expanded.adapter!!.itemAt(expanded.viewPager!!.currentItem) as SoundItem).name

    /**
     * The ViewModel is scoped to the activity, so the value is still readable after the list
     * fragment is gone.
     */
    private fun result(activity: MainActivity) = ViewModelProvider(activity)[ResultViewModel::class.java].resultResp.value

    @Test
    fun categoryListsItsSoundsByPositionAndBackReturnsToTheMenu() {
        val activity = startAtMainMenu()
        val list = openCategory(activity, "Animals")
        assertEquals("Animals", texts(activity.findViewById(R.id.fragment_sounds_tittle)).single())
        // Rows must appear in the category's data order, Dog Bark first and Rooster Crow last.
        assertEquals(listOf("Dog Bark", "Cat Meow", "Cow Moo", "Rooster Crow"), rowNames(list))
        assertTrue(texts(activity.findViewById(R.id.recycler_view)).containsAll(listOf("Dog Bark", "Rooster Crow")))
        activity.findViewById<View>(R.id.fragment_sounds_back_button).performClick()
        idle()
        assertEquals(R.id.fragmentMainMenu, destination(activity))
        // The header back button records USER_BACK; the empty-favorites button below records
        // SECT_BACK.
        assertEquals("USER_BACK", result(activity))
    }

    @Test
    fun allListsEverySoundAndEmptyFavoritesShowTheirLayout() {
        val activity = startAtMainMenu()
        // All sounds lists 10 rows, the 4 + 3 + 3 of Animals, Funny and Cartoon.
        assertEquals(10, rowNames(openCategory(activity, "All sounds")).size)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val favorites = openCategory(activity, "Favorites")
        assertTrue(rowNames(favorites).isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_favorites_layout).visibility)
        activity.findViewById<View>(R.id.no_favorites_back_button).performClick()
        idle()
        assertEquals(R.id.fragmentMainMenu, destination(activity))
        assertEquals("SECT_BACK", result(activity))
    }

    @Test
    fun missingCategoryShowsTheErrorAndGoesBack() {
        val activity = startAtMainMenu()
        // Navigates by id alone, without the argument a category tap would pass.
        activity.navController!!.navigate(R.id.fragmentSoundsList)
        idle()
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_no_sounds)))
        // After the error is shown, 1200 ms of scheduled time returns the app to the menu.
        idle(1200)
        assertEquals(R.id.fragmentMainMenu, destination(activity))
    }

    @Test
    fun tappingPlaysOneSoundAtATimeStopsItAndRepeatLoops() {
        val activity = startAtMainMenu()
        val list = openCategory(activity, "Animals")
        val recycler = activity.findViewById<View>(R.id.recycler_view)
        val player = AdsManager.getInstance()
        clickText(recycler, "Dog Bark")
        assertTrue(player.isPlaying())
        assertEquals("Dog Bark", player.currentSound!!.name)
        clickText(recycler, "Cat Meow")
        // Tapping another row switches to it, so only one sound plays at a time.
        assertEquals("Cat Meow", player.currentSound!!.name)
        clickText(recycler, "Cat Meow")
        // Tapping the row that is playing stops it.
        assertFalse(player.isPlaying())

        player.repeatEnabled = true
        clickText(recycler, "Dog Bark")
        // With repeat on, the sound is still playing 3000 ms later.
        idle(3000)
        assertTrue(player.isPlaying())
        player.repeatEnabled = false
        // Once repeat is off, the current play ends within 1500 ms and currentSound is cleared.
        idle(1500)
        assertFalse(player.isPlaying())
        assertNull(player.currentSound)
        // Playback leaves the list's rows unchanged.
        assertEquals(4, rowNames(list).size)
    }

    @Test
    fun expandedViewOpensAtTheSoundAndMovesThroughTheList() {
        val activity = startAtMainMenu()
        // Index 1 of Animals is Cat Meow.
        val expanded = openSound(activity, openCategory(activity, "Animals"), 1)
        assertEquals("Cat Meow", pageName(expanded))
        expanded.nextButton.performClick()
        idle()
        assertEquals("Cow Moo", pageName(expanded))
        expanded.previousButton.performClick()
        idle()
        expanded.previousButton.performClick()
        idle()
        assertEquals("Dog Bark", pageName(expanded))
        // Two steps back from Cow Moo reach the first page, where previous is disabled and next
        // still enabled.
        assertFalse(expanded.previousButton.isEnabled)
        assertTrue(expanded.nextButton.isEnabled)
    }

    @Test
    fun favoriteIsKeptAndTheFavoritesListFollows() {
        val activity = startAtMainMenu()
        val expanded = openSound(activity, openCategory(activity, "Funny"), 0)
        expanded.favoriteButton.performClick()
        idle()
        // Favorites are stored by resource name, not by display name.
        assertEquals(setOf("laugh_track"), activity.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE)
            .getStringSet("favorite_ids", null))
        // Finishing and starting again shows that the favorite survives a restart; the menu then
        // counts "1 sounds".
        activity.finish()

        val restarted = startAtMainMenu()
        assertTrue(texts(restarted.findViewById(R.id.category_wrapper)).containsAll(listOf("Favorites", "1 sounds")))
        val favorites = openCategory(restarted, "Favorites")
        assertEquals(listOf("Laugh Track"), rowNames(favorites))
        val again = openSound(restarted, favorites, 0)
        again.favoriteButton.performClick()
        idle()
        restarted.onBackPressedDispatcher.onBackPressed()
        idle()
        // Unfavoriting in the expanded view and going back must refresh the list to empty and show
        // the no-favorites layout.
        assertTrue(rowNames(current(restarted) as FragmentSoundsList).isEmpty())
        assertEquals(View.VISIBLE, restarted.findViewById<View>(R.id.no_favorites_layout).visibility)
    }

    @Test
    fun volumeFollowsTheSeekBarAndTheHardwareKeys() {
        val activity = startAtMainMenu()
        val expanded = openSound(activity, openCategory(activity, "Funny"), 0)
        val audio = activity.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        expanded.volumeSeekBar.progress = max
        // The listener is called directly with fromUser true, as a drag would call it.
        shadowOf(expanded.volumeSeekBar).onSeekBarChangeListener.onProgressChanged(expanded.volumeSeekBar, max, true)
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // At the stream maximum, the icon label reads 100%.
        assertEquals("100%", expanded.volumeIcon.text.toString())

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        // The volume-changed broadcast makes the screen re-read the stream volume after the change
        // made outside it.
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        idle()
        assertEquals(0, expanded.volumeSeekBar.progress)
        assertEquals("0", expanded.volumeText.text.toString())
        // volumeText shows the raw level and volumeIcon shows a percentage.
        assertEquals("0%", expanded.volumeIcon.text.toString())
    }

    @Test
    fun lockedSoundUnlocksAfterTheRewardedAdAndStaysUnlocked() {
        val activity = startAtMainMenu()
        // Index 2, Cow Moo, starts locked: the lock layout is shown and set-as is disabled.
        val expanded = openSound(activity, openCategory(activity, "Animals"), 2)
        assertEquals("Cow Moo", pageName(expanded))
        assertEquals(View.VISIBLE, expanded.lockedLayout.visibility)
        assertFalse(expanded.fabSetAs.isEnabled)

        activity.findViewById<View>(R.id.expanded_unlock_button).performClick()
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(texts(prompt.window!!.decorView).contains("Watch an ad to unlock Cow Moo?"))
        prompt.findViewById<View>(R.id.dialog_unlock_ok_button).performClick()
        idle()
        val ad = activity.findViewById<View>(R.id.full_screen_ad_container)
        assertTrue(texts(ad).contains(StandInAds.HEADLINE))
        // Closing the ad with its X button completes the flow, and the unlocked message follows.
        ad.findViewById<View>(R.id.close_ad_button_x).performClick()
        idle()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Cow Moo is unlocked"))
        assertEquals(View.GONE, expanded.lockedLayout.visibility)
        assertTrue(expanded.fabSetAs.isEnabled)
        // Unlocks are kept under unlocked_ids in the same favorites_prefs file, by resource name.
        assertTrue("cow_moo" in activity.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE)
            .getStringSet("unlocked_ids", null)!!)
    }

    @Test
    fun failedRewardedAdLeavesTheSoundLocked() {
        // Set before start so that every load fails, the rewarded one included.
        StandInAds.failLoads = true
        val activity = startAtMainMenu()
        val expanded = openSound(activity, openCategory(activity, "Animals"), 2)
        activity.findViewById<View>(R.id.expanded_unlock_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_unlock_ok_button).performClick()
        idle()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.unlock_message_failed)))
        // After the failed load the sound stays locked.
        assertEquals(View.VISIBLE, expanded.lockedLayout.visibility)
    }

    @Test
    fun setAsAndTheStopTimerOpenFromTheExpandedView() {
        val activity = startAtMainMenu()
        val expanded = openSound(activity, openCategory(activity, "Funny"), 0)
        expanded.fabSetAs.performClick()
        idle()
        val setAs = expanded.childFragmentManager.findFragmentByTag("set_as") as DialogSetAs
        // The dialog receives the sound that was on screen.
        assertEquals("Laugh Track", setAs.soundItem.name)
        setAs.dismiss()
        idle()

        expanded.moreButton.performClick()
        // The more button shows a dim layer behind its popup.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.expanded_popup_dim_layout).visibility)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(activity.getString(R.string.stop_playback_timer), popup.menu.getItem(0).title)
        // The popup's listener is called directly with the first item, the stop-playback timer
        // entry.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        idle()
        assertTrue(expanded.childFragmentManager.findFragmentByTag("stop_playback") is DialogStopPlayback)
    }

    @Test
    fun pagerSkipsTheReservedAdSlotsWhenMappingSoundsToPages() {
        val activity = startAtMainMenu()
        // Set before opening the expanded view so the adapter reserves ad slots.
        activity.bannerAllowed = true
        val adViewModel = ViewModelProvider(activity)[AdViewModel::class.java]
        val expanded = openSound(activity, openCategory(activity, "All sounds"), 5)
        val adapter = expanded.adapter!!
        assertEquals(setOf(4, 9), adapter.reservedPositions)
        assertEquals(12, adapter.itemCount)
        assertTrue(adapter.itemAt(4) is PlaceholderItem)
        assertEquals(6, expanded.viewPager!!.currentItem)
        // Worked example: 10 sounds with slots 4 and 9 reserved give 12 pages, laid out as sounds
        // 0–3, slot, sounds 4–7, slot, sounds 8–9. Sound 5 lands on page 6, since one reserved
        // slot comes before it.
        assertEquals(adapter.soundAt(5), adapter.itemAt(6))
        // Next leaves for the following page, and restoring the saved pager index keeps its sound.
        expanded.nextButton.performClick()
        idle()
        assertEquals(adapter.soundAt(6), adapter.itemAt(expanded.viewPager!!.currentItem))
        // A save-and-restore round trip must map the saved pager index back to sound 6, not to the
        // sound at list index 6.
        expanded.onViewStateRestored(Bundle().also { expanded.onSaveInstanceState(it) })
        assertEquals(adapter.soundAt(6), expanded.currentSound)

        // Page 4 is a placeholder, so the favorite button is hidden and more is disabled.
        expanded.viewPager!!.setCurrentItem(4, false)
        idle()
        assertEquals(View.GONE, expanded.favoriteButton.visibility)
        assertFalse(expanded.moreButton.isEnabled)

        // An adapter built with false as its last argument reserves nothing and has one page per
        // sound.
        val noAds = SoundPagerAdapter(expanded, adapter.sounds, adViewModel, false)
        assertTrue(noAds.reservedPositions.isEmpty())
        assertEquals(10, noAds.itemCount)
    }
}
