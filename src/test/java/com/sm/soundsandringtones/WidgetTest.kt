/*
 * Robolectric tests for the home-screen widget and the notification receiver, driven through the
 * shadow AppWidgetManager and Android broadcasts rather than a real launcher. setUp binds one
 * WidgetProvider widget per test, and the helpers read the view that the shadow built from the
 * widget's RemoteViews. Results are checked in three places: the configuration activity's result,
 * the sounds saved through WidgetProvider, and the widget's drawn name and icon. Playback goes
 * through the AdsManager singleton, so tearDown runs TestApp.reset to stop the player and clear
 * state that the next test would otherwise inherit.
 */
package com.sm.soundsandringtones

import android.app.Activity
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sm.funnysounds.R
import com.sm.soundsandringtones.TestApp.clickText
import com.sm.soundsandringtones.TestApp.idle
import com.sm.soundsandringtones.helper.ReceiverNotificationInApp
import com.sm.soundsandringtones.main.MainActivity
import com.sm.soundsandringtones.widget.WidgetProvider
import com.sm.soundsandringtones.widget.WidgetSelectActivity
import model.SoundItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import player.AdsManager

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val widgets = AppWidgetManager.getInstance(context)
    private var widgetId = 0

    @Before
    fun setUp() {
        // Every media source reports a 10,000 ms duration with no preparation delay, so a sound
        // started by a tap is still playing when the test checks isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // Binds a fresh widget using the real layout and keeps its id; the tests save sounds and
        // send clicks against that id.
        widgetId = shadowOf(widgets).createWidget(WidgetProvider::class.java, R.layout.widget_layout)
    }

    @After
    fun tearDown() = TestApp.reset()

    private fun configure(intent: Intent) = Robolectric.buildActivity(WidgetSelectActivity::class.java, intent).setup().get()

    /**
     * Call this again after each action rather than keeping the view, so that the check sees the
     * latest update applied to the widget.
     */
    private fun widgetView(): View = shadowOf(widgets).getViewFor(widgetId)

    /**
     * createdFromResId gives the drawable resource the icon was set from, so the result can be
     * compared with R.drawable ids such as widget_play.
     */
    private fun iconRes(): Int = shadowOf((widgetView().findViewById<ImageView>(R.id.widget_sound_icon)).drawable).createdFromResId

    @Test
    fun choosingASoundSavesItDrawsTheWidgetAndFinishesWithOk() {
        val activity = configure(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        val list = activity.findViewById<RecyclerView>(R.id.widget_select_activity_recycler_view)
        assertEquals(7, list.adapter!!.itemCount)
        // clickText finds the row by its text, climbs to the nearest clickable ancestor, clicks it
        // and then idles the main looper.
        clickText(list, "Dog Bark")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A configuration activity must return the same widget id that it was started with, or the
        // launcher cannot tell which widget was set up.
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertTrue(activity.isFinishing)
        assertEquals("Dog Bark", WidgetProvider.loadSound(context, widgetId)!!.name)
        assertEquals("Dog Bark", widgetView().findViewById<TextView>(R.id.widget_sound_name).text.toString())
        assertEquals(R.drawable.widget_play, iconRes())
    }

    @Test
    fun withoutAWidgetIdOrOnBackTheChoiceIsCancelled() {
        // With no EXTRA_APPWIDGET_ID, the activity finishes during setup with RESULT_CANCELED.
        val noId = configure(Intent())
        assertTrue(noId.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).resultCode)
        val back = configure(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        back.findViewById<View>(R.id.widget_select_activity_back_button).performClick()
        assertTrue(back.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
    }

    @Test
    fun tappingTheWidgetPlaysAndStopsItsSoundAndTheRestOpensTheApp() {
        // Saving a sound and then drawing the widget puts it in the configured state without going
        // through the selection activity.
        WidgetProvider.saveSound(context, widgetId, SoundItem("Boing", "0:01", "", 2, "type_funny", false, "boing"))
        WidgetProvider.updateWidget(context, widgets, widgetId)
        // The first tap starts the sound and switches the icon to widget_stop. idle lets the
        // posted work run before the assertions.
        widgetView().findViewById<View>(R.id.widget_sound_icon).performClick()
        idle()
        assertTrue(AdsManager.getInstance().isPlaying())
        assertEquals("Boing", AdsManager.getInstance().currentSound!!.name)
        assertEquals(R.drawable.widget_stop, iconRes())
        widgetView().findViewById<View>(R.id.widget_sound_icon).performClick()
        idle()
        assertFalse(AdsManager.getInstance().isPlaying())
        assertEquals(R.drawable.widget_play, iconRes())

        // A tap outside the icon launches MainActivity; nextStartedActivity returns the start that
        // the shadow application recorded.
        widgetView().findViewById<View>(R.id.widget_layout_root).performClick()
        assertEquals(ComponentName(context, MainActivity::class.java), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component)
    }

    @Test
    fun anUpdateBroadcastWithASoundSetsTheLastWidgetsSound() {
        // A second widget, created after the one from setUp, is the "last" widget that the
        // broadcast should target.
        val last = shadowOf(widgets).createWidget(WidgetProvider::class.java, R.layout.widget_layout)
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetProvider::class.java)
            .putExtra("EXTRA_SOUND_ITEM", SoundItem("Zip Run", "0:01", "", 3, "type_cartoon", false, "zip_run")))
        idle()
        assertEquals("Zip Run", WidgetProvider.loadSound(context, last)!!.name)
        // The first widget must still have no saved sound, which shows the broadcast did not apply
        // to every widget.
        assertEquals(null, WidgetProvider.loadSound(context, widgetId))
    }

    @Test
    fun theNotificationReceiverPostsOneNotificationThatOpensTheApp() {
        val prefs = context.getSharedPreferences("NotificationSchedulerPrefs", Context.MODE_PRIVATE)
        // Sets the flag first so the test can check that the receiver clears it.
        prefs.edit().putBoolean("is_scheduled", true).commit()
        context.sendBroadcast(Intent(context, ReceiverNotificationInApp::class.java))
        idle()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // single() fails if the receiver posts no notification or more than one.
        val notification = notifications.allNotifications.single()
        assertEquals("Ringtones", notification.channelId)
        assertEquals(ComponentName(context, MainActivity::class.java),
            shadowOf(notification.contentIntent).savedIntent.component)
        assertFalse(prefs.getBoolean("is_scheduled", true))
    }
}
