package soundpager

/** A pager slot reserved for a native ad; slot is the native ad slot (1 or 2) it shows. */
class PlaceholderItem(val slot: Int)
