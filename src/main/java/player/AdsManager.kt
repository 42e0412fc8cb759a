package player

import android.content.Context
import android.media.MediaPlayer
import data.RingtoneResources
import model.SoundItem

/**
 * The app's single sound player: one sound plays at a time, from its raw resource; with repeat on
 * it loops.
 */
class AdsManager private constructor() {
    @JvmField
    var currentSound: SoundItem? = null
    var repeatEnabled = false
        set(value) {
            field = value
            // Applies to the sound playing now as well as to later ones.
            player?.isLooping = value
        }
    /** Whether playback was started since the current list screen set it inactive. */
    private var active = false
    private var player: MediaPlayer? = null

    fun play(context: Context, sound: SoundItem) {
        // Stops and releases any previous player first, so only one sound plays at a time.
        stop()
        // An unknown ressId or a failed create leaves nothing playing, with currentSound null.
        val resId = RingtoneResources.resourceIds[sound.ressId] ?: return
        val mediaPlayer = MediaPlayer.create(context.applicationContext, resId) ?: return
        mediaPlayer.isLooping = repeatEnabled
        // Only the current player stops itself on completion; a looping player does not complete.
        mediaPlayer.setOnCompletionListener { if (player === it) stop() }
        player = mediaPlayer
        currentSound = sound
        active = true
        mediaPlayer.start()
    }

    fun stop() {
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
        currentSound = null
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun setActive(active: Boolean) {
        this.active = active
    }

    companion object {
        private val instance = AdsManager()

        @JvmStatic
        fun getInstance(): AdsManager = instance
    }
}
