package xb

import java.util.function.Function
import model.SoundItem

/** Groups sounds by their type, the key of the category they belong to. */
class SoundTypeClassifier : Function<SoundItem, String> {
    /**
     * The type string is the grouping key, matched against CategoryItem keys.
     */
    override fun apply(sound: SoundItem): String = sound.type
}
