package data

import com.sm.funnysounds.R

/** Raw resource id of each bundled sound, by the ressId (raw resource name) that R.raw.data gives it. */
object RingtoneResources {
    @JvmField
    val resourceIds: Map<String, Int> = R.raw::class.java.fields.associate { it.name to it.getInt(null) }
}
