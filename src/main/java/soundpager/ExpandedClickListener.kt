/*
 * Handles the expanded sound view's buttons, with one listener instance per code, all acting on
 * the fragment's current sound and pager position. Favourite and repeat flip state held elsewhere
 * (the favourites view model and the shared player) and then restyle their buttons from the new
 * value. The navigation codes move the pager, and unlock and set-as hand the current sound to the
 * activity or a dialog.
 */
package soundpager

import android.os.Bundle
import android.view.View
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.DialogSetAs
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.MainActivity
import player.AdsManager

/**
 * The expanded view's buttons: 0 favourite, 1 repeat, 2 snackbar action, 3 and 7 next page, 4 and
 * 8 previous page, 5 unlock, 6 the set-as dialog.
 */
class ExpandedClickListener(val fragment: FragmentSoundExpanded, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.requireActivity() as MainActivity
        when (code) {
            0 -> {
                // toggleFavorite returns the new state, which drives both the icon and the
                // snackbar text, so the two always agree.
                val favorite = fragment.viewModel.toggleFavorite(fragment.currentSound)
                FragmentSoundExpanded.styleIconButton(activity, fragment.favoriteButton,
                    if (favorite) R.drawable.baseline_star_24 else R.drawable.baseline_star_border_24, favorite)
                fragment.showSnackbar(fragment.view,
                    fragment.getString(if (favorite) R.string.added_to_favorites else R.string.removed_from_favorites))
            }
            1 -> {
                val player = AdsManager.getInstance()
                // The setter also sets looping on a sound already playing, so the change takes
                // effect mid-play.
                player.repeatEnabled = !player.repeatEnabled
                FragmentSoundExpanded.styleIconButton(activity, fragment.repeatButton,
                    R.drawable.baseline_repeat_24, player.repeatEnabled)
            }
            2 -> fragment.snackbar?.dismiss()
            3, 7 -> fragment.goToNextPage()
            // Positions count pager pages, ad pages included; at position 0 there is no previous
            // page, so the tap does nothing.
            4, 8 -> if (fragment.currentPosition > 0) fragment.viewPager!!.setCurrentItem(fragment.currentPosition - 1, true)
            5 -> activity.showUnlockPrompt(fragment.currentSound)
            6 -> DialogSetAs().apply {
                // The dialog receives the sound through its arguments under the key soundItem,
                // which works because SoundItem is Serializable.
                arguments = Bundle().apply { putSerializable("soundItem", fragment.currentSound) }
            }.show(fragment.childFragmentManager, "set_as")
        }
    }
}
