package managers

import java.util.function.ToIntFunction
import model.SoundItem

/** A sound's position, the key the lists are ordered by. */
class PositionComparator : ToIntFunction<SoundItem> {
    /**
     * Sorting by this key puts sounds in ascending position order.
     */
    override fun applyAsInt(sound: SoundItem): Int = sound.position
}
