package xb

/** A main-menu category: key is the sound type it groups ("type_all" and "type_favorites" are special). */
class CategoryItem(val title: String, val key: String, val iconRes: Int, var count: Int = 0)
