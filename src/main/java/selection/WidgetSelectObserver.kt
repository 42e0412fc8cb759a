package selection

import androidx.lifecycle.Observer
import model.SoundItem

/** Keeps the favourites live while a widget's sound is chosen; the list itself is read once. */
class WidgetSelectObserver : Observer<List<SoundItem>> {
    /**
     * Does nothing; observing only keeps the favourites live.
     */
    override fun onChanged(value: List<SoundItem>) {}
}
