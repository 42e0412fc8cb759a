package callbacks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.sm.soundsandringtones.helper.DialogStopPlayback
import playback.StopPlaybackRunnable

/**
 * The stop-playback dialog's buttons: 0 close, 1 cancel the running timer, 2 start the picked
 * timer (its end time is saved and the stop is posted), 3 cancel the dialog.
 */
class TimerClickListener(val dialog: DialogStopPlayback, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = dialog.requireActivity()
        val fragment = dialog.soundFragment
        when (code) {
            1 -> {
                fragment?.stopPlaybackRunnable?.let { fragment.handler?.removeCallbacks(it) }
                fragment?.stopPlaybackRunnable = null
                DialogStopPlayback.clearTimer(activity)
            }
            2 -> {
                if (dialog.selectedOption == -1 || fragment == null) return
                val delayMillis = dialog.timerOptions[dialog.selectedOption] * 60_000L
                activity.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE).edit()
                    .putLong("stop_playback_timer_end_time", System.currentTimeMillis() + delayMillis).apply()
                val handler = fragment.handler ?: Handler(Looper.getMainLooper()).also { fragment.handler = it }
                fragment.stopPlaybackRunnable?.let { handler.removeCallbacks(it) }
                val stop = StopPlaybackRunnable(fragment, 1)
                fragment.stopPlaybackRunnable = stop
                handler.postDelayed(stop, delayMillis)
            }
        }
        dialog.dismiss()
    }
}
