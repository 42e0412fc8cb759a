/*
 * Builds the expanded view's pager pages once, at construction, from the sound list, with native
 * ad placeholder pages between the sounds. Each page is bound either as a sound page with a play
 * button or as a native ad. Once ads are inserted, pager positions and sound indexes differ:
 * itemAt takes a pager position and soundAt a sound index. Play state is read from the shared
 * player at bind time, so a page refreshes only when it is notified.
 */
package soundpager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ads.AdViewModel
import com.google.android.gms.ads.nativead.NativeAdView
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import com.sm.soundsandringtones.main.FragmentSoundExpanded
import com.sm.soundsandringtones.main.MainActivity
import model.SoundItem
import player.AdsManager

/**
 * The expanded view's pages: one per sound, and when ads are allowed a native ad page after every
 * AD_INTERVAL sounds (never last). reservedPositions are those ad pages.
 */
class SoundPagerAdapter(
    val fragment: FragmentSoundExpanded,
    val sounds: List<SoundItem>,
    val adViewModel: AdViewModel?,
    val allowed: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val pages: List<Any> = ArrayList<Any>().apply {
        val withAds = allowed && adViewModel?.areAdsEnabled() == true
        sounds.forEachIndexed { index, sound ->
            add(sound)
            // With AD_INTERVAL 4 and 9 sounds, ads follow indexes 3 and 7. With 8 sounds, index 7
            // is the last sound (7 < 7 is false), so no ad is added after it.
            if (withAds && (index + 1) % AD_INTERVAL == 0 && index < sounds.size - 1) {
                // count reads the pages added so far, so slots alternate 1, 2, 1, 2 in order of
                // appearance.
                add(PlaceholderItem(if (count { it is PlaceholderItem } % 2 == 0) 1 else 2))
            }
        }
    }
    /**
     * With 9 sounds the pages are s0 to s3, an ad, s4 to s7, an ad, then s8, so this set is {4,
     * 9}.
     */
    val reservedPositions: Set<Int> = pages.indices.filter { pages[it] is PlaceholderItem }.toSet()

    override fun getItemCount(): Int = pages.size

    /**
     * Type 1 gets the native ad layout in onCreateViewHolder and type 0 the sound page layout.
     */
    override fun getItemViewType(position: Int): Int = if (pages[position] is PlaceholderItem) 1 else 0

    /** The page at a pager position: a SoundItem or a PlaceholderItem, or null past the end. */
    fun itemAt(position: Int): Any? = pages.getOrNull(position)

    /** The sound at a content index, which counts sounds only. */
    fun soundAt(index: Int): SoundItem = sounds[index]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.native_ad_medium else R.layout.page_sound
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Pager pages must fill the pager, so the inflated params are replaced with match-parent
        // in both directions.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val page = pages[position]
        if (page is PlaceholderItem) {
            // If no native ad is loaded for this slot, the page stays as inflated, with no content
            // bound.
            val nativeAd = adViewModel?.nativeAds?.get(page.slot) ?: return
            val adView = view.findViewById<NativeAdView>(R.id.native_ad_view)
            view.findViewById<TextView>(R.id.ad_headline).text = nativeAd.headline
            view.findViewById<TextView>(R.id.ad_body).text = nativeAd.body
            view.findViewById<TextView>(R.id.ad_cta_button).text = nativeAd.callToAction
            adView.setNativeAd(nativeAd)
            return
        }
        val sound = page as SoundItem
        val player = AdsManager.getInstance()
        // A page shows stop only while the shared player is playing this very sound, matched by
        // ressId.
        val playing = player.isPlaying() && player.currentSound?.ressId == sound.ressId
        view.findViewById<TextView>(R.id.page_sound_name).text = sound.name
        view.findViewById<TextView>(R.id.page_sound_details).text = "${sound.duration} · ${sound.credit}"
        val playButton = view.findViewById<ImageView>(R.id.page_sound_play_button)
        playButton.setImageResource(if (playing) R.drawable.widget_stop else R.drawable.widget_play)
        playButton.setOnClickListener {
            val activity = fragment.requireActivity() as MainActivity
            when {
                // The lock check comes first, so a locked sound opens the unlock prompt and never
                // plays.
                ViewModelProvider(activity)[FavoritesViewModel::class.java].isLocked(sound) -> activity.showUnlockPrompt(sound)
                playing -> player.stop()
                else -> player.play(activity, sound)
            }
            // Only this page is rebound, through its current adapter position, so its icon follows
            // the new player state.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    companion object {
        /**
         * A native ad page follows every fourth sound.
         */
        const val AD_INTERVAL = 4
    }
}
