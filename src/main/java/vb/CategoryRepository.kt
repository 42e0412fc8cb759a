/*
 * Fixed list of the main menu categories. Their keys are the values the sounds list receives and
 * compares against, such as type_favorites.
 */
package vb

import com.sm.funnysounds.R
import xb.CategoryItem

/** The main menu's categories, in the order they are shown. */
object CategoryRepository {
    /**
     * A single shared list; because count is a var on CategoryItem, a count written into these
     * items is seen by every reader.
     */
    @JvmField
    val categories = listOf(
        CategoryItem("All sounds", "type_all", R.drawable.ic_category_all),
        CategoryItem("Favorites", "type_favorites", R.drawable.ic_category_favorites),
        CategoryItem("Animals", "type_animals", R.drawable.ic_category_animals),
        CategoryItem("Funny", "type_funny", R.drawable.ic_category_funny),
        CategoryItem("Cartoon", "type_cartoon", R.drawable.ic_category_cartoon)
    )
}
