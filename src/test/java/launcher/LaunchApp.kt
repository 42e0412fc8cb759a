package launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sm.soundsandringtones.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the app in Robolectric as the launcher does, closes the app-open ad as a user would and
 * prints the texts on screen. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the posted ad load, so an app-open dialog, if any, is showing before it is closed.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
        // Three seconds of fake time for what follows the ad before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("== Funny Sounds on screen ==")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A hidden view prints nothing, nor do its children.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
