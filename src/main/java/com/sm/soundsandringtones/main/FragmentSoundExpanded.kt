/*
 * Shows a list of sounds one page at a time in a horizontal ViewPager2, with favorite, repeat,
 * set-as, more, next/previous and music-volume controls around the pager. onViewCreated reads the
 * list and start index from saved state or arguments, then builds the pager adapter. It converts
 * the content index into a pager index that skips the adapter's reserved slots, wires each
 * control, and registers a volume receiver and a page callback. currentPosition and the adapter
 * are the shared state that updateControls reads to decide which controls show, which are enabled
 * and how they are tinted. onPause and onDestroyView cancel any pending stop-playback timer, and
 * onDestroyView also releases the receiver and page callback registered in onViewCreated.
 */
package com.sm.soundsandringtones.main

import android.content.Context
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.SnackbarContentLayout
import com.sm.funnysounds.R
import com.sm.soundsandringtones.ads.houseads.HouseAdClickListener
import com.sm.soundsandringtones.helper.DialogStopPlayback
import com.sm.soundsandringtones.helper.viewmodels.ExtraViewModel
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import helpers.AdHelper
import java.util.ArrayList
import player.AdsManager
import messages.MessageBar
import pager.PageChangeListener
import playback.StopPlaybackRunnable
import receivers.VolumeChangeReceiver
import logging.SessionTracker
import snackbar.PopupSnackbar
import sounds.DialogClickListener
import soundpager.ExpandedClickListener
import sounds.ListObserver
import soundpager.LockedTouchListener
import soundpager.MoreClickListener
import soundpager.PlaceholderItem
import model.SoundItem
import soundpager.SoundPagerAdapter
import soundpager.VolumeSeekListener

class FragmentSoundExpanded : Fragment() {

    /**
     * Holds a content index into soundList while the bundle is read, and a pager index once
     * onViewCreated has found the matching page; updateControls and goToNextPage compare it
     * against the adapter's itemCount.
     */
    var currentPosition = 0

    /**
     * Rebuilt in onViewCreated from the stored list, keeping only SoundItem entries; a missing or
     * empty list stops setup early.
     */
    var soundList: ArrayList<SoundItem>? = null
    lateinit var currentSound: SoundItem
    var adapter: SoundPagerAdapter? = null
    var viewPager: ViewPager2? = null
    /**
     * Created with the fragment, dropped in onDestroyView and created again in onViewCreated when
     * a new view is built.
     */
    var pageChangeCallback: PageChangeListener? = PageChangeListener(this, 2)
    lateinit var audioManager: AudioManager
    var volumeReceiver: VolumeChangeReceiver? = null


    /**
     * Both view models come from the activity's ViewModelProvider, so their state is shared with
     * other fragments of the same activity and outlives this fragment's view.
     */
    lateinit var viewModel: ExtraViewModel
    lateinit var favoritesViewModel: FavoritesViewModel


    var displayName: String? = null
    var categoryName: String? = null
    /**
     * Read from and written back to the bundle under the key listData with a default of 0; nothing
     * else in this class uses it.
     */
    var listData = 0
    lateinit var favoriteButton: MaterialButton
    lateinit var repeatButton: MaterialButton
    lateinit var nextButton: MaterialButton
    lateinit var previousButton: MaterialButton
    lateinit var nativeNextButton: MaterialButton
    lateinit var nativePreviousButton: MaterialButton
    lateinit var moreButton: MaterialButton
    lateinit var volumeSeekBar: SeekBar
    lateinit var volumeIcon: TextView
    lateinit var volumeText: TextView
    lateinit var lockedLayout: ConstraintLayout
    lateinit var fabSetAs: FloatingActionButton
    /**
     * Keeps the last snackbar built by showSnackbar; each call replaces it.
     */
    var snackbar: PopupSnackbar? = null

    var handler: Handler? = null
    /**
     * Together with handler, marks an in-memory stop-playback timer; cancelPlaybackTimer counts
     * the pair being non-null as a running timer.
     */
    var stopPlaybackRunnable: StopPlaybackRunnable? = null

    /**
     * Cancels a pending stop-playback timer, but only while repeat is off. A timer counts as
     * running if the runnable is still held or the end time saved in timer_prefs lies in the
     * future. A stored end time of 0, or one already passed, with no runnable held, does nothing
     * and shows no toast. Otherwise the runnable is removed from the handler and forgotten,
     * DialogStopPlayback.clearTimer is called and a toast confirms the cancel.
     */
    fun cancelPlaybackTimer() {
        if (!AdsManager.getInstance().repeatEnabled) {
            val sp = requireActivity().getSharedPreferences("timer_prefs", Context.MODE_PRIVATE)
            val hasHandlerTimer = handler != null && stopPlaybackRunnable != null
            val hasSavedTimer = sp.getLong("stop_playback_timer_end_time", 0L) > System.currentTimeMillis()
            if (hasHandlerTimer || hasSavedTimer) {
                stopPlaybackRunnable?.let { handler?.removeCallbacks(it) }
                stopPlaybackRunnable = null
                DialogStopPlayback.clearTimer(requireActivity())
                Toast.makeText(requireActivity(),
                    getString(R.string.stop_playback_timer_cancelled), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Get the ViewModel instances
        viewModel = ViewModelProvider(requireActivity())[ExtraViewModel::class.java]
        favoritesViewModel = ViewModelProvider(requireActivity())[FavoritesViewModel::class.java]

        // Inflate the expanded view layout
        return inflater.inflate(R.layout.fragment_expanded_view, container, false)
    }

    /**
     * Undoes the registrations made in onViewCreated: the volume receiver with the activity and
     * the page callback with the pager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        volumeReceiver?.let {
            requireActivity().unregisterReceiver(it)
        }
        viewPager?.let { pager ->
            pageChangeCallback?.let { callback ->
                pager.unregisterOnPageChangeCallback(callback)
                pageChangeCallback = null
            }
        }
        viewPager = null
        cancelPlaybackTimer()
    }

    override fun onPause() {
        super.onPause()
        cancelPlaybackTimer()
    }

    /**
     * Stores the same keys onViewCreated reads, so a recreated view gets back the list, names and
     * position; currentPosition is saved as it stands, which after setup is a pager index.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", currentPosition)
        outState.putString("displayName", displayName)
        outState.putString("categoryName", categoryName)
        outState.putInt("listData", listData)
        outState.putSerializable("soundList", soundList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adController = AdHelper.controllerFor(requireActivity())
        // Saved state wins over the fragment arguments; with neither, every field keeps its
        // initial value and the empty-list path below is taken.
        val args = savedInstanceState ?: arguments

        args?.let {
            displayName = it.getString("displayName", "error")
            categoryName = it.getString("categoryName", "error")
            listData = it.getInt("listData", 0)
            // Keep only the sound entries of the stored list
            (it.getSerializable("soundList") as? ArrayList<*>)?.let { list ->
                soundList = arrayListOf()
                // Elements of any other type are dropped rather than cast, so a mixed list cannot
                // throw here.
                list.forEach { item -> if (item is SoundItem) soundList!!.add(item) }
            }
            currentPosition = it.getInt("currentPosition", 0)
            SessionTracker.track()
        }

        // Copied to a local so the null and empty checks smart-cast for the code below.
        val listSounds = soundList
        if (listSounds.isNullOrEmpty()) {
            // With no sounds a message bar is shown and setup stops, leaving the lateinit views
            // unset and adapter null; updateControls and onViewStateRestored then return without
            // touching the views.
            MessageBar(29, false).show(requireActivity(),
                getString(R.string.error_no_sounds), 1500L,
                DialogClickListener(adController, 0)
            )
            return
        }

        // An out-of-range position falls back to the first sound, e.g. a position of 7 on a
        // five-sound list becomes 0.
        if (currentPosition !in listSounds.indices) {
            currentPosition = 0
        }
        currentSound = listSounds[currentPosition]

        // Header buttons
        view.findViewById<TextView>(R.id.fragment_expanded_tittle).setText(R.string.more_options)
        view.findViewById<MaterialButton>(R.id.fragment_expanded_back_button)
            .setOnClickListener(HouseAdClickListener(7, this, adController))

        // Locked overlay
        view.findViewById<MaterialButton>(R.id.expanded_unlock_button)
            .setOnClickListener(ExpandedClickListener(this, 5))
        lockedLayout = view.findViewById(R.id.expanded_locked_layout)
        fabSetAs = view.findViewById(R.id.expanded_fab_set_as)
        fabSetAs.setOnClickListener(ExpandedClickListener(this, 6))
        // The overlay starts hidden; updateControls shows it for a locked sound.
        lockedLayout.visibility = View.GONE
        lockedLayout.setOnTouchListener(LockedTouchListener(this))

        // More button + dim overlay
        moreButton = view.findViewById(R.id.expanded_more_button)
        val dimLayout = view.findViewById<ImageView>(R.id.expanded_popup_dim_layout)
        // The dim layer starts hidden and is handed to MoreClickListener together with the adapter
        // controller.
        dimLayout.visibility = View.GONE
        moreButton.setOnClickListener(MoreClickListener(this, dimLayout, adController))

        // ViewPager2
        viewPager = view.findViewById(R.id.fragment_expanded_view_pager)
        viewPager!!.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // ViewPager2 keeps two pages on each side of the current one created, so nearby pages are
        // already laid out when swiped to.
        viewPager!!.offscreenPageLimit = 2
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed.
        favoritesViewModel.unlockedIdsData.observe(viewLifecycleOwner, ListObserver(this, 1))

        // Throws ClassCastException if the fragment is hosted by any other activity.
        val mainActivity = requireActivity() as MainActivity
        val allowed = mainActivity.bannerAllowed
        adapter = SoundPagerAdapter(this, listSounds, mainActivity.adViewModel, allowed)
        viewPager!!.adapter = adapter

        // Navigate to the correct content position, skipping the adapter's reserved slots
        val contentIndex = currentPosition
        var contentCounter = 0
        var pagerPosition = -1
        // Walks pager slots in order, skipping reserved ones and counting the rest. E.g. with six
        // items, reserved slot 2 and content index 3, slots 0, 1 and 3 count as contents 0 to 2,
        // and slot 4 matches, so pager position 4 is chosen.
        for (i in 0 until adapter!!.itemCount) {
            if (i in adapter!!.reservedPositions) continue
            if (contentCounter == contentIndex) {
                pagerPosition = i
                break
            }
            contentCounter++
        }
        // If no slot matches, the pager stays on its first page and currentPosition keeps the
        // content index.
        if (pagerPosition != -1) {
            // Jumps without animation, so no pages in between are scrolled through.
            viewPager!!.setCurrentItem(pagerPosition, false)
            // From here on currentPosition is a pager index, as the page callback keeps it.
            currentPosition = pagerPosition
        }

        // Navigation buttons
        nextButton = view.findViewById(R.id.expanded_next_button)
        nextButton.setOnClickListener(ExpandedClickListener(this, 7))
        previousButton = view.findViewById(R.id.expanded_previous_button)
        previousButton.setOnClickListener(ExpandedClickListener(this, 8))

        // Favorite button
        favoriteButton = view.findViewById(R.id.viewpager_favorite_button)
        // A filled star marks a favorite and an outlined star any other sound; the same state also
        // picks the colors in styleIconButton.
        val favoriteIcon =
            if (viewModel.isFavorite(currentSound)) R.drawable.baseline_star_24
            else R.drawable.baseline_star_border_24
        styleIconButton(
            requireActivity(),
            favoriteButton,
            favoriteIcon,
            viewModel.isFavorite(currentSound)
        )
        favoriteButton.setOnClickListener(ExpandedClickListener(this, 0))

        // Repeat button
        repeatButton = view.findViewById(R.id.viewpager_repeat_button)
        // Styled as selected while repeat is enabled on AdsManager's shared instance.
        styleIconButton(
            requireActivity(), repeatButton,
            R.drawable.baseline_repeat_24, AdsManager.getInstance().repeatEnabled
        )
        repeatButton.setOnClickListener(ExpandedClickListener(this, 1))

        // Volume seekbar
        audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        volumeSeekBar = view.findViewById(R.id.volume_seekbar)
        // The seek bar is measured in the music stream's volume steps, from 0 up to the stream
        // maximum, not in percent.
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        volumeText = view.findViewById(R.id.volume_seekbar_current_text)
        volumeText.text = currentVolume.toString()
        val maxVolumeText: TextView = view.findViewById(R.id.volume_seekbar_max_text)
        maxVolumeText.text = maxVolume.toString()
        volumeSeekBar.max = maxVolume
        volumeSeekBar.progress = currentVolume

        volumeReceiver = VolumeChangeReceiver(this, 10)
        // Registered with the activity rather than the view, so onDestroyView must unregister it.
        val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
        volumeIcon = view.findViewById(R.id.volume_icon)
        // Percent of the maximum, truncated: 7 of 15 steps gives 46.67, shown as 46. A maximum of
        // 0 gives 0f/0f, which is NaN and converts to 0.
        val initialPercent =
            (volumeSeekBar.progress.toFloat() / volumeSeekBar.max.toFloat() * 100).toInt()
        updateVolumeIcon(volumeSeekBar.progress, initialPercent, volumeIcon)
        requireActivity().registerReceiver(volumeReceiver, filter)
        volumeSeekBar.setOnSeekBarChangeListener(VolumeSeekListener(this, 0))

        // Native page next/previous buttons, hidden by default
        nativeNextButton = view.findViewById(R.id.viewpager_native_fragment_next_button)
        nativeNextButton.visibility = View.GONE
        nativePreviousButton = view.findViewById(R.id.viewpager_native_fragment_previous_button)
        nativePreviousButton.visibility = View.GONE
        nativeNextButton.setOnClickListener(ExpandedClickListener(this, 3))
        nativePreviousButton.setOnClickListener(ExpandedClickListener(this, 4))

        // The callback is released in onDestroyView, so a recreated view needs a new one
        val callback = pageChangeCallback ?: PageChangeListener(this, 2).also { pageChangeCallback = it }
        viewPager!!.registerOnPageChangeCallback(callback)
    }

    /**
     * Runs after onViewCreated, so the adapter built there already exists; without a saved bundle
     * nothing changes.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            currentPosition = it.getInt("currentPosition", 0)
            // The saved currentPosition is a pager index, so the sound is the page there, not the
            // sound at that content index.
            adapter?.let { currentAdapter ->
                val item = currentAdapter.itemAt(currentPosition)
                // A non-sound page such as a placeholder leaves currentSound as it was but still
                // refreshes the controls.
                if (item is SoundItem) currentSound = item
                updateControls(item)
            }
        }
    }

    /**
     * Refreshes every control for the page item at currentPosition. A placeholder hides the sound
     * controls and disables the more button. A sound sets the favorite style and lock state from
     * the view models. Navigation buttons are then enabled by position. Does nothing if the
     * adapter was never built.
     */
    fun updateControls(item: Any?) {
        val currentAdapter = adapter ?: return

        val isPlaceholder = item is PlaceholderItem
        val isSound = item is SoundItem

        // Hide the controls and the locked overlay on placeholder items
        val uiVisible = if (isPlaceholder) View.GONE else View.VISIBLE
        favoriteButton.visibility = uiVisible
        repeatButton.visibility = uiVisible
        fabSetAs.visibility = uiVisible
        volumeSeekBar.visibility = uiVisible
        volumeIcon.visibility = uiVisible
        // For a sound, this visibility is replaced below by its lock state.
        lockedLayout.visibility = uiVisible

        // More button: dim + disable on placeholder items
        moreButton.alpha = if (isPlaceholder) 0.4f else 1.0f
        moreButton.isEnabled = !isPlaceholder

        if (isSound) {
            val sound = item as SoundItem
            val isFavorite = viewModel.isFavorite(sound)
            val favoriteIcon =
                if (isFavorite) R.drawable.baseline_star_24
                else R.drawable.baseline_star_border_24
            styleIconButton(requireActivity(), favoriteButton, favoriteIcon, isFavorite)

            // A sound is locked only while its ressId is missing from the unlocked ids; once
            // unlocked, the overlay hides and set-as and more are enabled again.
            val isLocked =
                sound.locked && sound.ressId !in favoritesViewModel.unlockedIds()
            fabSetAs.isEnabled = !isLocked
            moreButton.alpha = if (isLocked) 0.4f else 1.0f
            moreButton.isEnabled = !isLocked
            lockedLayout.visibility = if (isLocked) View.VISIBLE else View.GONE
        }

        // E.g. with five pager items, position 4 disables next and position 0 disables previous;
        // the main and the native-page buttons follow the same rule.
        val canGoForward = currentPosition < currentAdapter.itemCount - 1
        val canGoBack = currentPosition > 0

        SessionTracker.track()

        nextButton.isEnabled = canGoForward
        nextButton.alpha = if (canGoForward) 1.0f else 0.5f
        previousButton.isEnabled = canGoBack
        previousButton.alpha = if (canGoBack) 1.0f else 0.5f

        nativeNextButton.isEnabled = canGoForward
        nativeNextButton.alpha = if (canGoForward) 1.0f else 0.5f
        nativePreviousButton.isEnabled = canGoBack
        nativePreviousButton.alpha = if (canGoBack) 1.0f else 0.5f
    }

    /**
     * Builds a snackbar on the given view and keeps it in snackbar. It gives the snackbar an Ok
     * action that passes an ExpandedClickListener through HouseAdClickListener, then shows it. A
     * null view shows nothing.
     */
    fun showSnackbar(view: View?, message: String?) {
        view?.let { v ->
            val newSnackbar = PopupSnackbar.make(v, message)
            snackbar = newSnackbar
            val listener: View.OnClickListener = ExpandedClickListener(this, 2)
            val actionView =
                (newSnackbar.snackbarView.getChildAt(0) as SnackbarContentLayout).actionView
            if (!TextUtils.isEmpty("Ok")) {
                newSnackbar.hasAction = true
                actionView.visibility = View.VISIBLE
                actionView.text = "Ok"
                actionView.setOnClickListener(HouseAdClickListener(5, newSnackbar, listener))
            } else {
                actionView.visibility = View.GONE
                actionView.setOnClickListener(null)
                newSnackbar.hasAction = false
            }
            snackbar!!.show()
        }
    }

    /**
     * Sets the icon, tint, text color and percent text from the volume step and percent. Above 50%
     * it uses colorOnPrimary. At 49% or below with sound on, it uses colorOnSurface, and at volume
     * 0 it uses colorError. At exactly 50% with sound on, neither earlier test holds, so the color
     * is plain white. E.g. 8 of 15 steps is 53% and gets colorOnPrimary.
     */
    fun updateVolumeIcon(
        volume: Int, volumePercentage: Int, volumeIcon: TextView
    ) {
        val iconRes = if (volume != 0) R.drawable.baseline_volume_up_24
        else R.drawable.baseline_volume_off_24
        val volumeDrawable = ContextCompat.getDrawable(requireActivity(), iconRes)
        val color: Int
        if (volumePercentage > 50) {
            color = Utils.getThemeColor(
                requireActivity(),
                R.attr.colorOnPrimary
            )
        } else {
            if (volumePercentage <= 49 && volume != 0) {
                color = Utils.getThemeColor(
                    requireActivity(),
                    R.attr.colorOnSurface
                )
            } else {
                color = if (volume == 0) Utils.getThemeColor(
                    requireActivity(),
                    R.attr.colorError
                ) else Color.WHITE
            }
        }
        // A missing drawable is left untinted and clears the icon slot, while the text still
        // updates.
        volumeDrawable?.let { DrawableCompat.setTint(it, color) }
        volumeIcon.setCompoundDrawablesWithIntrinsicBounds(volumeDrawable, null, null, null)
        volumeIcon.setTextColor(color)
        volumeIcon.text = "$volumePercentage%"
    }

    /**
     * Advances one page with a smooth scroll unless already on the last pager item;
     * currentPosition itself is not changed here.
     */
    fun goToNextPage() {
        if (currentPosition < adapter!!.itemCount - 1) {
            viewPager!!.setCurrentItem(currentPosition + 1, true)
        }
    }

    companion object {
        @JvmStatic
        fun styleIconButton(
            activity: FragmentActivity, button: MaterialButton,
            iconRes: Int, selected: Boolean
        ) {
            // Selected buttons get the primary color as background and on-primary for the icon;
            // unselected ones swap the two, so the same pair of theme colors marks both states.
            val primaryColor = Utils.getThemeColor(activity, R.attr.colorPrimaryFlavorDependant)
            val onPrimaryColor = Utils.getThemeColor(activity, R.attr.colorOnPrimaryFlavorDependant)
            button.setIconResource(iconRes)
            button.backgroundTintList = ColorStateList.valueOf(if (selected) primaryColor else onPrimaryColor)
            button.iconTint = ColorStateList.valueOf(if (selected) onPrimaryColor else primaryColor)
        }
    }
}
