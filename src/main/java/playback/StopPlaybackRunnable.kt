package playback

import com.sm.soundsandringtones.helper.DialogStopPlayback
import com.sm.soundsandringtones.main.FragmentMainMenu
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import player.AdsManager

/**
 * Code 1: the stop-playback timer has run out, so the playing sound stops and the timer is
 * cleared. Code 22: the main menu tries its native ad again.
 */
class StopPlaybackRunnable(val owner: Any, val code: Int) : Runnable {
    override fun run() {
        when (code) {
            1 -> {
                // The owner must be the fragment matching the code, or the cast throws.
                val fragment = owner as FragmentSoundExpanded
                // Cleared first, so the fragment no longer holds a runnable that has already run.
                fragment.stopPlaybackRunnable = null
                AdsManager.getInstance().stop()
                fragment.activity?.let { DialogStopPlayback.clearTimer(it) }
            }
            22 -> (owner as FragmentMainMenu).showNativeAd()
        }
    }
}
