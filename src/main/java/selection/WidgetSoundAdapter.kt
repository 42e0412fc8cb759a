/*
 * Shows sounds as single text rows for choosing a widget's sound. The caller fills items and
 * notifies the adapter itself, and tapping a row passes that row's sound to the listener, which
 * decides what selecting means.
 */
package selection

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import com.sm.soundsandringtones.widget.WidgetSelectActivity
import listeners.SelectListener
import model.SoundItem

/** The sounds a widget can play; tapping one selects it. */
class WidgetSoundAdapter(
    val activity: WidgetSelectActivity,
    val viewModel: FavoritesViewModel,
    val listener: SelectListener
) : RecyclerView.Adapter<WidgetSoundAdapter.Holder>() {
    /**
     * Filled from outside; changing it without a notify call leaves the rows showing the old list.
     */
    val items = ArrayList<SoundItem>()

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_widget_sound, parent, false) as TextView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sound = items[position]
        holder.name.text = sound.name
        // The sound is captured at bind time, so after items change only a rebind installs the new
        // one on a row.
        holder.name.setOnClickListener { listener.accept(sound) }
    }
}
