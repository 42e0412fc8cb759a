/*
 * Builds the main menu screen: a column of category cards with sound counts, plus a native ad
 * slot. onViewCreated loads the sounds and groups them by type. It inflates one card per category,
 * then starts the ad shimmer and asks showNativeAd to fill the slot. showNativeAd takes a ready ad
 * from the activity's adViewModel, allows one delayed retry when none is ready, and then falls
 * back to the activity's banner. The fragment shares state with MainActivity: it stores itself as
 * mainMenuFragment and reads and sets the activity's pendingResume flag.
 */
package com.sm.soundsandringtones.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.CategoryViewModel
import com.sm.soundsandringtones.helper.viewmodels.ExtraViewModel
import logging.SessionTracker
import java.util.ArrayList
import java.util.stream.Collectors
import data.SoundsRepository
import t9.AdStats
import vb.CategoryRepository
import xb.CategoryItem
import xb.SoundTypeClassifier
import helpers.AdHelper
import zb.CategoryClickListener
import sounds.ClickListener
import playback.StopPlaybackRunnable

class FragmentMainMenu : Fragment() {
    /**
     * Scoped to the activity in onCreateView, so it is the same instance that other fragments of
     * MainActivity get for ExtraViewModel.
     */
    var viewModel: ExtraViewModel?=null
    var adContainer: FrameLayout? = null
    var categoryWrapper: LinearLayout? = null
    var adShimmerLayout: ShimmerFrameLayout? = null
    /**
     * Set the first time showNativeAd finds no ad, so the delayed post happens once per fragment
     * instance. A later call with still no ad goes to the banner fallback instead.
     */
    var adRetryScheduled = false
    fun setAdVisible(visible: Boolean) {
        // Does nothing unless the fragment is attached, the activity is in portrait and
        // pendingResume is already true. onViewCreated sets that flag at its end.
        if (!isAdded || !(requireActivity() as MainActivity).isPortrait() || !(requireActivity() as MainActivity).pendingResume.get()) return
        // The flag is inverted relative to the container: true hides the ad, false shows it.
        if (visible) {
            adContainer!!.visibility = View.GONE
        } else {
            adContainer!!.visibility = View.VISIBLE
            // An empty container means no ad has been rendered yet, so rendering is retried
            // instead of showing a blank slot.
            if (adContainer!!.childCount == 0) {
                showNativeAd()
            }
        }
    }
    fun showNativeAd() {
        if (!isAdded) return
        // In landscape the slot stays hidden and no ad is requested or consumed.
        if(!(requireActivity() as MainActivity).isPortrait()){
            adContainer!!.visibility = View.GONE
            return
        }
        val adViewModel = (requireActivity() as MainActivity).adViewModel
        var nativeAd: NativeAd? = null
        if (adViewModel == null) {
            nativeAd = null
        } else if (adViewModel.isNativeAdLoaded()) {
            SessionTracker.recordEvent()
            val nativeAds = adViewModel.nativeAds
            nativeAd = null
            // Only slots 1 and 2 are checked; index 0 of nativeAds and nativeAdReady is never read
            // here. The first slot that is both flagged ready and non-null wins.
            var i = 1
            while (i <= 2) {
                if (adViewModel.nativeAdReady[i] == true && nativeAds[i] != null) {
                    nativeAd = nativeAds[i]
                    break
                }
                i++
            }
            // The view model reported loaded ads, but neither checked slot was usable, so a fresh
            // load is requested.
            if (nativeAd == null) {
                SessionTracker.recordEnd()
                adViewModel.loadNativeAds()
            }
        } else {
            // Nothing is loaded yet, so a load is started and this call goes on with no ad.
            adViewModel.loadNativeAds()
            SessionTracker.getSessionLog()
            AdStats.reset()
            nativeAd = null
        }
        // First miss: mark the retry as used, post StopPlaybackRunnable with 22 after 2000 ms, and
        // return without touching the banner or the shimmer.
        if (nativeAd == null && !adRetryScheduled) {
            adRetryScheduled = true
            Handler().postDelayed(StopPlaybackRunnable(this, 22), 2000L)
            return
        }
        // Each asset view below is shown only when the ad supplies that asset and hidden
        // otherwise. It is also registered on the NativeAdView so the ad SDK knows which view
        // holds which asset.
        if (nativeAd != null) {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val adContent = inflater.inflate(R.layout.native_ad_medium, null) as ConstraintLayout
            val nativeAdView = adContent.findViewById<NativeAdView>(R.id.native_ad_view)
            // Set media
            nativeAdView.mediaView = nativeAdView.findViewById<MediaView>(R.id.ad_media_view)
            // Set headline
            val headline = nativeAdView.findViewById<TextView>(R.id.ad_headline)
            if (headline != null && nativeAd.headline != null) {
                headline.text = nativeAd.headline
                headline.visibility = View.VISIBLE
            } else if (headline != null) {
                headline.visibility = View.GONE
            }
            nativeAdView.headlineView = headline
            // Set body
            val body = nativeAdView.findViewById<TextView>(R.id.ad_body)
            if (body != null && nativeAd.body != null) {
                body.text = nativeAd.body
                body.visibility = View.VISIBLE
            } else if (body != null) {
                body.visibility = View.GONE
            }
            nativeAdView.bodyView = body
            // Set CTA
            val cta = nativeAdView.findViewById<MaterialButton>(R.id.ad_cta_button)
            if (cta != null && nativeAd.callToAction != null) {
                cta.text = nativeAd.callToAction
                cta.visibility = View.VISIBLE
            } else if (cta != null) {
                cta.visibility = View.GONE
            }
            nativeAdView.callToActionView = cta
            // Set Icon
            val icon = nativeAdView.findViewById<ImageView>(R.id.ad_icon)
            if (icon != null && nativeAd.icon != null) {
                icon.setImageDrawable(nativeAd.icon!!.drawable)
                icon.visibility = View.VISIBLE
            } else if (icon != null) {
                icon.visibility = View.GONE
            }
            nativeAdView.iconView = icon
            // Set Store
            val store = nativeAdView.findViewById<TextView>(R.id.ad_store)
            if (store != null && nativeAd.store != null) {
                store.text = nativeAd.store
                store.visibility = View.VISIBLE
            } else if (store != null) {
                store.visibility = View.GONE
            }
            nativeAdView.storeView = store
            // Set Star Rating
            val stars = nativeAdView.findViewById<RatingBar>(R.id.ad_stars)
            if (stars != null && nativeAd.starRating != null) {
                stars.rating = nativeAd.starRating!!.toFloat()
                stars.visibility = View.VISIBLE
            } else if (stars != null) {
                stars.visibility = View.GONE
            }
            nativeAdView.starRatingView = stars
            // Clearing first keeps at most one ad layout in the container when this runs again.
            adContainer!!.removeAllViews()
            adContainer!!.addView(adContent)
            // Set native ad object and make visible
            nativeAdView.setNativeAd(nativeAd)
            adContainer!!.visibility = View.VISIBLE
        } else {
            (requireActivity() as MainActivity).showBannerIfReady()
        }
        // The shimmer is hidden only on the fallback path after the retry was used. When an ad
        // renders, the shimmer is left as it is.
        if (adRetryScheduled && nativeAd == null) {
            if (adShimmerLayout != null) adShimmerLayout!!.visibility = View.GONE
        }
    }
    /**
     * Registers this instance on MainActivity so the activity can reach the current menu fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            context.mainMenuFragment = this
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(requireActivity())[ExtraViewModel::class.java]
        return inflater.inflate(R.layout.fragment_main_menu, container, false)
    }
    /**
     * Drops the view references so the fragment holds no views while it has no view. onViewCreated
     * assigns them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adContainer = null
        categoryWrapper = null
        adShimmerLayout = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val consentManager = AdHelper.controllerFor(requireActivity())
        view.findViewById<TextView>(R.id.fragment_main_menu_tittle).text = "Funny Sounds"
        view.findViewById<MaterialButton>(R.id.info_button).setOnClickListener(ClickListener(consentManager, 0))
        adContainer = view.findViewById(R.id.main_menu_ad_container)
        categoryWrapper = view.findViewById(R.id.category_wrapper)
        // Copies title, key and icon from each CategoryRepository entry, so the counts written
        // below go on these copies.
        val categories = ArrayList<CategoryItem>()
        for (it in CategoryRepository.categories) {
            categories.add(CategoryItem(it.title, it.key, it.iconRes))
        }
        val repository = SoundsRepository(requireActivity())
        val listOfSounds = repository.loadSounds(R.raw.data)
        SessionTracker.recordEvent()

        // Groups every loaded sound with SoundTypeClassifier. Each category card later looks up
        // its own key in the resulting map.
        val mapOfSounds = listOfSounds.stream()
            .collect(
                Collectors.groupingBy(
                    SoundTypeClassifier()
                )
            )
        SessionTracker.recordEvent()
        for (categoryItem in categories) {
            val itemCard = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_category, categoryWrapper, false)
            val key = categoryItem.key
            // "type_all" takes the repository's total and "type_favorites" the size of the view
            // model's favorites. Every other key counts its group in mapOfSounds.
            when (key) {
                "type_all" -> {
                    categoryItem.count = repository.totalSounds
                }

                "type_favorites" -> {
                    categoryItem.count = viewModel!!.favorites().size
                }

                else -> {
                    // A key with no group gives null, so that category's count is 0.
                    val list = mapOfSounds[key]
                    categoryItem.count = list?.size ?: 0
                }
            }
            itemCard.findViewById<TextView>(R.id.category_name).text = categoryItem.title
            val countView = itemCard.findViewById<TextView>(R.id.category_count)
            // Example: a count of 12 shows "12 sounds". A count of 0 hides the label, except on
            // favorites, where it shows "0 sounds".
            if (categoryItem.count >= 1) {
                countView.text = "${categoryItem.count} sounds"
            } else {
                if(key == "type_favorites") countView.text = "${categoryItem.count} sounds"
                else countView.visibility = View.GONE
            }

            itemCard.findViewById<ImageView>(R.id.category_icon).setImageResource(categoryItem.iconRes)
            // ViewModelProvider on the activity returns the same CategoryViewModel on every pass,
            // so all cards share one instance.
            val categoryViewModel = ViewModelProvider(requireActivity())[CategoryViewModel::class.java]
            itemCard.setOnClickListener(CategoryClickListener(this, categoryItem, consentManager, categoryViewModel))
            categoryWrapper!!.addView(itemCard)
        }
        // The shimmer starts before showNativeAd, which may hide it again on the fallback path.
        adShimmerLayout = view.findViewById(R.id.main_menu_ad_container_shimmer_layout)
        adShimmerLayout!!.startShimmer()
        showNativeAd()
        (requireActivity() as MainActivity).pendingResume.getAndSet(true)
    }
}
