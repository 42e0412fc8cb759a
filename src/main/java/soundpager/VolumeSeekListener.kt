package soundpager

import android.media.AudioManager
import android.widget.SeekBar
import com.sm.soundsandringtones.main.FragmentSoundExpanded

/** Moving the seek bar sets the music volume; every change updates the volume text and icon. */
class VolumeSeekListener(val fragment: FragmentSoundExpanded, val code: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        fragment.volumeText.text = progress.toString()
        val percent = (progress.toFloat() / seekBar.max.toFloat() * 100).toInt()
        fragment.updateVolumeIcon(progress, percent, fragment.volumeIcon)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
