package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.sm.soundsandringtones.main.FragmentSoundExpanded

/** A volume change from the hardware keys moves the seek bar, which updates the text and icon. */
class VolumeChangeReceiver(val fragment: FragmentSoundExpanded, val code: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Setting progress runs the seek bar's listener with fromUser false, so the volume is not
        // set back.
        fragment.volumeSeekBar.progress = fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }
}
