package util

/**
 * Parts are joined as given; separators come from the prefix and suffix.
 */
object KeyBuilder {
    /** The preference key prefix + id + suffix, e.g. "widget_sound_" + 7 + "_name". */
    @JvmStatic
    fun build(id: Int, prefix: String, suffix: String): String = prefix + id + suffix
}
