/*
 * Shows the expanded view's more-options popup with a single item, which opens the stop-playback
 * timer dialog, while dimLayout darkens the screen behind it.
 */
package soundpager

import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import b4.AdController
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.DialogStopPlayback
import com.sm.soundsandringtones.main.FragmentSoundExpanded

/** The more-options popup, over the dim layout: it offers the stop-playback timer. */
class MoreClickListener(val fragment: FragmentSoundExpanded, val dimLayout: ImageView, val controller: AdController) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The dim layout is shown before the popup and hidden by the dismiss listener, which also
        // runs after an item is chosen.
        dimLayout.visibility = View.VISIBLE
        PopupMenu(fragment.requireContext(), v).apply {
            menu.add(R.string.stop_playback_timer)
            setOnMenuItemClickListener {
                DialogStopPlayback().show(fragment.childFragmentManager, "stop_playback")
                // Returning true marks the item click as handled.
                true
            }
            setOnDismissListener { dimLayout.visibility = View.GONE }
            show()
        }
    }
}
