package handlers

import android.os.Bundle
import b4.AdController
import com.sm.funnysounds.R
import com.sm.soundsandringtones.main.FragmentSoundsList
import com.sm.soundsandringtones.main.MainActivity

/** Opens the expanded view of the list's sounds at the tapped one; an interstitial may come first. */
class ItemClickHandler(val code: Int, val fragment: FragmentSoundsList, val controller: AdController) {
    fun onItemClick(position: Int) {
        val adapter = fragment.adapter ?: return
        if (position !in adapter.items.indices) return
        val args = Bundle().apply {
            putString("displayName", fragment.title)
            putString("categoryName", fragment.categoryName)
            putInt("listData", fragment.rawResId)
            putSerializable("soundList", ArrayList(adapter.items))
            putInt("currentPosition", position)
        }
        controller.navigate(R.id.fragmentSoundExpanded, args)
        (fragment.requireActivity() as MainActivity).maybeShowInterstitial(true)
    }
}
