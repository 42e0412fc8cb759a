package sounds

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.FragmentSoundsList

/**
 * Code 1: the unlocked sounds changed, so the expanded view updates its controls. Code 2: the
 * favourites changed, so a favourites list shows them, or its empty layout.
 */
class ListObserver(val fragment: Fragment, val code: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (code) {
            1 -> {
                val expanded = fragment as FragmentSoundExpanded
                val adapter = expanded.adapter ?: return
                // The value is ignored; the page now showing is re-checked, and it may be an ad
                // page.
                expanded.updateControls(adapter.itemAt(expanded.viewPager!!.currentItem))
            }
            2 -> {
                val list = fragment as FragmentSoundsList
                val adapter = list.adapter ?: return
                // Only the favourites list reacts; other categories keep their sounds.
                if (list.categoryName != "type_favorites") return
                val favorites = list.soundsViewModel.getFavorites()
                // sounds and the adapter's items are both replaced, so they stay in step.
                list.sounds = favorites
                adapter.items.clear()
                adapter.items.addAll(favorites)
                adapter.notifyDataSetChanged()
                list.noFavoritesLayout?.visibility = if (favorites.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
