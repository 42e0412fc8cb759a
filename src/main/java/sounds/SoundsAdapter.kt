/*
 * Binds the rows of the sounds list. Each row's icon reflects the sound's lock state and whether
 * the shared player is playing it, both read at bind time. A tap goes either to the shared player
 * or to clickHandler, which receives the row's adapter position to open the expanded view. After
 * each row tap the whole list is rebound, so the icon of a sound that was stopped updates too.
 */
package sounds

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import handlers.ItemClickHandler
import mappers.SoundMapper
import model.SoundItem
import player.AdsManager

/**
 * The rows of the sounds list. Tapping a row plays its sound, or stops it when it is the one
 * playing; a locked sound and the row's open button open the expanded view.
 */
class SoundsAdapter(
    val activity: FragmentActivity,
    val fragment: Fragment,
    val recyclerView: RecyclerView,
    val favoritesViewModel: FavoritesViewModel,
    val mapper: SoundMapper,
    val clickHandler: ItemClickHandler
) : RecyclerView.Adapter<SoundsAdapter.Holder>() {
    /**
     * The list screen fills and replaces this list (the favourites observer clears and refills it)
     * and issues the notify call itself.
     */
    val items = ArrayList<SoundItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.item_sound_play_icon)
        val name: TextView = view.findViewById(R.id.item_sound_name)
        val duration: TextView = view.findViewById(R.id.item_sound_duration)
        val openButton: View = view.findViewById(R.id.item_sound_open_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sound, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sound = items[position]
        val player = AdsManager.getInstance()
        // The same sound is recognised by ressId, not by object identity.
        val playing = player.isPlaying() && player.currentSound?.ressId == sound.ressId
        val locked = favoritesViewModel.isLocked(sound)
        holder.name.text = sound.name
        holder.duration.text = mapper.apply(sound)
        holder.icon.setImageResource(
            when {
                // Locked wins over playing, so a locked row always shows the lock icon.
                locked -> R.drawable.baseline_lock_open_24
                playing -> R.drawable.widget_stop
                else -> R.drawable.widget_play
            }
        )
        // bindingAdapterPosition is read at click time, so the handler gets the row's current
        // position even if rows have moved since binding.
        holder.openButton.setOnClickListener { clickHandler.onItemClick(holder.bindingAdapterPosition) }
        holder.itemView.setOnClickListener {
            when {
                // A locked sound is never played from the list; the tap opens it, as the open
                // button does.
                locked -> clickHandler.onItemClick(holder.bindingAdapterPosition)
                playing -> player.stop()
                else -> player.play(activity, sound)
            }
            // Everything is rebound, because starting one sound stops any other, and that sound's
            // row must change its icon too.
            notifyDataSetChanged()
        }
    }
}
