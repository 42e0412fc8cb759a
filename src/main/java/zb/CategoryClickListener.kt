/*
 * Opens a category's sounds list. The category's title and key go into the shared
 * CategoryViewModel before navigation, and the list screen reads them from there.
 */
package zb

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import b4.AdController
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.CategoryViewModel
import xb.CategoryItem

/** Selects the category and opens its sounds list. */
class CategoryClickListener(
    val fragment: Fragment,
    val categoryItem: CategoryItem,
    val controller: AdController,
    val categoryViewModel: CategoryViewModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Set before navigate, so the new screen finds the selection when it starts. categoryName
        // carries the key that the favourites observer compares with type_favorites.
        categoryViewModel.selectedCategory.value = Bundle().apply {
            putString("displayName", categoryItem.title)
            putString("categoryName", categoryItem.key)
        }
        controller.navigate(R.id.fragmentSoundsList)
    }
}
