/*
 * Tests the set-as flows (ringtone, alarm, notification, contact) and the stop-playback timer from
 * the expanded sound view. openLaughTrack must run first, because openSetAs, click, resolver and
 * prefs all read the activity and expanded fields it sets. It grants the given permissions, can
 * deny the write-settings app-op, binds copy to copyUri and opens the first Funny sound. Results
 * are read from the shadow resolver's recorded insert and update statements, the bytes in copy,
 * Settings.System values and the latest toast. The timer tests instead read the end time kept in
 * timer_prefs.
 */
package com.sm.soundsandringtones

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Process
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sm.funnysounds.R
import com.sm.soundsandringtones.TestApp.idle
import com.sm.soundsandringtones.TestApp.openCategory
import com.sm.soundsandringtones.TestApp.openSound
import com.sm.soundsandringtones.TestApp.startAtMainMenu
import com.sm.soundsandringtones.TestApp.texts
import com.sm.soundsandringtones.helper.DialogSetAs
import com.sm.soundsandringtones.helper.DialogStopPlayback
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.MainActivity
import model.SoundItem
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import player.AdsManager

@RunWith(RobolectricTestRunner::class)
class SetAsTest {
    @After
    fun tearDown() = TestApp.reset()

    private lateinit var activity: MainActivity
    private lateinit var expanded: FragmentSoundExpanded
    /**
     * Receives whatever the code writes to copyUri, so the copied size can be compared with the
     * raw resource.
     */
    private val copy = ByteArrayOutputStream()
    /** Where Robolectric's content resolver puts the first inserted row. */
    private val copyUri = Uri.parse("${MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}/1")

    /** Opens "Laugh Track" in the expanded view, with the permissions the test grants. */
    private fun openLaughTrack(vararg permissions: String, canWriteSettings: Boolean = true) {
        activity = startAtMainMenu()
        shadowOf(activity.application).grantPermissions(*permissions)
        // Setting the write-settings app-op to MODE_ERRORED for this uid and package makes the app
        // find that it may not change system settings.
        if (!canWriteSettings) shadowOf(activity.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, AppOpsManager.MODE_ERRORED)
        // Registered before the sound opens, so any write to copyUri during the test lands in
        // copy.
        resolver().registerOutputStream(copyUri, copy)
        expanded = openSound(activity, openCategory(activity, "Funny"), 0)
    }

    private fun openSetAs(): DialogSetAs {
        expanded.fabSetAs.performClick()
        idle()
        // The cast fails the test if no DialogSetAs was added under the tag "set_as".
        return expanded.childFragmentManager.findFragmentByTag("set_as") as DialogSetAs
    }

    private fun click(setAs: DialogSetAs, id: Int) {
        // The !! makes a button id missing from the dialog fail right here.
        setAs.dialog.findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun resolver() = shadowOf(activity.contentResolver)

    @Test
    fun ringtoneIsCopiedToMediaStoreAndSetAsTheDefault() {
        openLaughTrack(Manifest.permission.READ_MEDIA_AUDIO)
        openSetAs().let { click(it, R.id.set_as_ringtone) }
        // single() fails on zero inserts and on more than one, so exactly one row must be created
        // per set.
        val insert = resolver().insertStatements.single()
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("Laugh Track.mp3", insert.contentValues.getAsString("_display_name"))
        assertEquals("Ringtones/Ringtones", insert.contentValues.getAsString("relative_path"))
        // Equal byte counts show that the whole raw file was streamed into the new row.
        assertEquals(activity.resources.openRawResource(R.raw.laugh_track).readBytes().size, copy.size())
        // The default ringtone is the string form of the inserted row's uri, not the raw resource.
        assertEquals(copyUri.toString(), Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE))
        assertEquals("Laugh Track is now your ringtone", ShadowToast.getTextOfLatestToast())
        // A removed fragment gives null, and ?: false counts that as not showing, so both
        // dismissal outcomes pass.
        assertFalse((expanded.childFragmentManager.findFragmentByTag("set_as") as DialogSetAs?)?.dialog?.isShowing ?: false)
        // Closing the dialog lets the interstitial show.
        idle()
        assertTrue(texts(activity.findViewById(R.id.full_screen_ad_container)).isNotEmpty())
    }

    @Test
    fun withoutWriteSettingsTheExplanationOpensTheSystemScreenAndNothingIsSet() {
        openLaughTrack(Manifest.permission.READ_MEDIA_AUDIO, canWriteSettings = false)
        click(openSetAs(), R.id.set_as_alarm)
        // Cast so the positive button can be read and clicked.
        val explanation = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Grant Permission", explanation.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        explanation.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity.application).nextStartedActivity.action)
        // The alarm flow stopped at the explanation, so no row was inserted and ALARM_ALERT stays
        // unset.
        assertTrue(resolver().insertStatements.isEmpty())
        assertNull(Settings.System.getString(activity.contentResolver, Settings.System.ALARM_ALERT))
    }

    @Test
    fun theMediaPermissionIsAskedFirstAndARefusalSetsNothing() {
        // No permissions are granted, so choosing ringtone must first request READ_MEDIA_AUDIO.
        openLaughTrack()
        click(openSetAs(), R.id.set_as_ringtone)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        // The denial is delivered by calling onRequestPermissionsResult with the recorded request
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("Media permission denied", ShadowToast.getTextOfLatestToast())
        assertTrue(resolver().insertStatements.isEmpty())
    }

    @Test
    fun aMissingRawResourceReportsTheFailure() {
        openLaughTrack(Manifest.permission.READ_MEDIA_AUDIO)
        // Swaps in a SoundItem whose resource name matches no raw file, so opening the sound's
        // data fails.
        expanded.currentSound = SoundItem("Gone", "0:01", "", 1, "type_funny", false, "no_such_sound")
        click(openSetAs(), R.id.set_as_ringtone)
        assertEquals("Failed to set ringtone. Please try again.", ShadowToast.getTextOfLatestToast())
        assertNull(Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE))
        // No empty row is left for a later attempt to reuse.
        assertTrue(resolver().insertStatements.isEmpty())
    }

    @Test
    fun aFailedInsertReportsTheFailure() {
        openLaughTrack(Manifest.permission.READ_MEDIA_AUDIO)
        // A media store that finds nothing and refuses every insert.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // Uses the notification path so the failure message names the chosen type.
        click(openSetAs(), R.id.set_as_notification)
        assertEquals("Failed to set notification. Please try again.", ShadowToast.getTextOfLatestToast())
        // A refused insert must not leave the notification sound pointing anywhere.
        assertNull(Settings.System.getString(activity.contentResolver, Settings.System.NOTIFICATION_SOUND))
    }

    @Test
    fun thePickedContactGetsTheSoundAsItsRingtone() {
        // Both permissions are granted, so the contact picker is the only step left.
        openLaughTrack(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS)
        click(openSetAs(), R.id.set_as_contact)
        // The recorded pick intent lets the test send a result back to whoever launched it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")
        // Returns RESULT_OK with contact 42's uri, as a contacts app would after a pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        idle()
        // Exactly one update must target this contact's uri; other updates are ignored by the
        // predicate.
        val update = resolver().updateStatements.single { it.uri == contact }
        // The contact's custom ringtone is the copied row's uri, so the contact path also inserts
        // the sound into the media store first.
        assertEquals(copyUri.toString(), update.contentValues.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE))
        // Only the contact changes: the phone's defaults stay unset.
        for (setting in listOf(Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT))
            // The setting name is the assertion message, so a failure names which default was
            // changed.
            assertNull(setting, Settings.System.getString(activity.contentResolver, setting))
        assertEquals(activity.getString(R.string.set_success_generic), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAContactPickerAToastSaysSo() {
        // Only READ_CONTACTS is granted, and the expected toast is still the no-contact-app one.
        openLaughTrack(Manifest.permission.READ_CONTACTS)
        // Makes the pick intent unresolvable, so starting it throws.
        shadowOf(activity.application).checkActivities(true)
        click(openSetAs(), R.id.set_as_contact)
        assertEquals("No contact app found on your device", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stopTimerStopsTheSoundWhenItRunsOutAndShowsWhatIsLeft() {
        openLaughTrack()
        // A sound long enough to outlast the timer.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        AdsManager.getInstance().play(activity, expanded.currentSound)
        DialogStopPlayback().show(expanded.childFragmentManager, "stop_playback")
        idle()
        var timer = expanded.childFragmentManager.findFragmentByTag("stop_playback") as DialogStopPlayback
        val list = timer.dialog.findViewById<ListView>(R.id.dialog_stop_playback_timer_list)!!
        // Seven timer choices, the first being three minutes.
        assertEquals(7, list.adapter.count)
        assertEquals("3 minutes", list.adapter.getItem(0))
        shadowOf(list).performItemClick(0)
        timer.dialog.findViewById<View>(R.id.dialog_stop_playback_timer_ok_button)!!.performClick()
        // Picks three minutes, confirms, then moves one minute on, leaving two.
        idle(60_000)

        // A second dialog under a new tag reads the timer already running.
        DialogStopPlayback().show(expanded.childFragmentManager, "stop_playback_again")
        idle()
        timer = expanded.childFragmentManager.findFragmentByTag("stop_playback_again") as DialogStopPlayback
        assertEquals("Playback stops in 2 minutes",
            timer.dialog.findViewById<TextView>(R.id.dialog_stop_playback_timer_description)!!.text.toString())
        timer.dismiss()
        // One minute into the three, the sound still plays.
        assertTrue(AdsManager.getInstance().isPlaying())
        // Two more minutes reach the end: playback stops and the stored end time is reset to 0.
        idle(120_000)
        assertFalse(AdsManager.getInstance().isPlaying())
        assertEquals(0L, prefs().getLong("stop_playback_timer_end_time", 0L))
    }

    @Test
    fun runningTimerIsCancelledFromTheDialogAndWhenTheViewIsLeft() {
        openLaughTrack()
        // An end time 30 s ahead selects the less-than-a-minute message.
        prefs().edit().putLong("stop_playback_timer_end_time", System.currentTimeMillis() + 30_000).commit()
        DialogStopPlayback().show(expanded.childFragmentManager, "stop_playback")
        idle()
        val timer = expanded.childFragmentManager.findFragmentByTag("stop_playback") as DialogStopPlayback
        assertEquals(activity.getString(R.string.stop_playback_timer_set_message_less_than_minute),
            timer.dialog.findViewById<TextView>(R.id.dialog_stop_playback_timer_description)!!.text.toString())
        // The end time is cleared straight after the click, with no idle needed.
        timer.dialog.findViewById<View>(R.id.dialog_stop_playback_timer_cancel_button)!!.performClick()
        assertEquals(0L, prefs().getLong("stop_playback_timer_end_time", 0L))

        // With a five-minute timer running, leaving the expanded view by back must cancel it and
        // show the cancelled toast.
        prefs().edit().putLong("stop_playback_timer_end_time", System.currentTimeMillis() + 300_000).commit()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(0L, prefs().getLong("stop_playback_timer_end_time", 0L))
        assertEquals(activity.getString(R.string.stop_playback_timer_cancelled), ShadowToast.getTextOfLatestToast())
    }

    /**
     * stop_playback_timer_end_time holds an epoch time in milliseconds, with 0 meaning no timer.
     */
    private fun prefs() = activity.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE)
}
