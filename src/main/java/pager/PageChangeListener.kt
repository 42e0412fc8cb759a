package pager

import androidx.viewpager2.widget.ViewPager2
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import model.SoundItem
import player.AdsManager

/**
 * Code 2: a new page keeps its position and sound in the expanded view, updates the controls and
 * stops a sound of another page that is still playing.
 */
class PageChangeListener(val fragment: FragmentSoundExpanded, val code: Int) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.currentPosition = position
        val item = fragment.adapter?.itemAt(position)
        // An ad page is not a SoundItem, so currentSound keeps the last sound.
        if (item is SoundItem) fragment.currentSound = item
        val player = AdsManager.getInstance()
        // A sound still playing from another page stops; the sound of this page keeps playing.
        if (player.isPlaying() && player.currentSound?.ressId != (item as? SoundItem)?.ressId) player.stop()
        fragment.updateControls(item)
    }
}
