package mappers

import java.util.function.Function
import model.SoundItem

/** The text a sound's row shows under its name: its duration. */
class SoundMapper(val code: Int) : Function<SoundItem, String> {
    /**
     * The stored duration string is shown as is, with no formatting.
     */
    override fun apply(sound: SoundItem): String = sound.duration
}
