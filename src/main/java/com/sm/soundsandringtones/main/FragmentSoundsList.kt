/*
 * Shows the sounds of one selected category in a RecyclerView, taking the category from a bundle
 * held by an activity-scoped view model. onCreate fetches the three view models, and onViewCreated
 * reads the bundle, stops with a message when there is no valid title, then fills the adapter from
 * one of three sources: the favorites view model, a repository load, or a raw JSON resource
 * parsed, filtered and sorted here. Every branch replaces the adapter's items wholesale and calls
 * notifyDataSetChanged, and favorites changes are observed afterwards for the view's lifetime.
 */
package com.sm.soundsandringtones.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.CategoryViewModel
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel
import com.sm.soundsandringtones.helper.viewmodels.ExtraViewModel
import com.sm.soundsandringtones.helper.viewmodels.CategoryFilter
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Comparator
import java.util.stream.Collectors
import messages.MessageBar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import player.AdsManager
import managers.PositionComparator
import helpers.AdHelper
import sounds.ClickListener
import sounds.DialogClickListener
import sounds.ListObserver
import model.SoundItem
import sounds.SoundsAdapter
import mappers.SoundMapper
import handlers.ItemClickHandler
import data.SoundsRepository
import logging.SessionTracker
import reporting.ErrorReporter

class FragmentSoundsList : Fragment() {

    /**
     * Created in onViewCreated and cleared in onDestroyView, so it is only non-null while a view
     * exists.
     */
    var adapter: SoundsAdapter? = null
    lateinit var soundsViewModel: ExtraViewModel
    lateinit var favoritesViewModel: FavoritesViewModel
    lateinit var categoryViewModel: CategoryViewModel
    var sounds: List<SoundItem>? = null
    var categoryName: String? = null
    /**
     * Stays 0 until a category bundle is found, then is set to R.raw.data, which both the
     * repository branch and the local parsing branch read.
     */
    var rawResId = 0

    var title: String? = null
    var noFavoritesLayout: ConstraintLayout? = null

    /**
     * The view models are scoped to the activity, so this fragment shares their state with other
     * fragments of the same activity and keeps it when it is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        favoritesViewModel = ViewModelProvider(requireActivity())[FavoritesViewModel::class.java]
        soundsViewModel = ViewModelProvider(requireActivity())[ExtraViewModel::class.java]
        categoryViewModel = ViewModelProvider(requireActivity())[CategoryViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sounds, container, false)
    }

    override fun onDestroyView() {
        // The fragment instance can outlive its view, so view-bound references are dropped here;
        // the next onViewCreated builds them again.
        super.onDestroyView()
        noFavoritesLayout = null
        adapter = null
    }

    override fun onPause() {
        super.onPause()
        AdsManager.getInstance().pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adController = AdHelper.controllerFor(requireActivity())

        val categoryBundle = categoryViewModel.selectedCategory.value
        if (categoryBundle != null) {
            // "error" is the fallback for a missing key, and the check below treats it like an
            // absent title.
            title = categoryBundle.getString("displayName", "error")
            categoryName = categoryBundle.getString("categoryName", "error")

            rawResId = R.raw.data

            SessionTracker.track()
        }

        val currentTitle = title
        // title is only assigned when a bundle is present, so with no selected category it keeps
        // its earlier value, which is null on a fresh instance.
        if (null == currentTitle || currentTitle.isEmpty() || currentTitle == "error") {
            // No valid category was passed: show an error message instead of the list.
            MessageBar(29, false)
                .show(requireActivity(), getString(R.string.error_no_sounds),
                    1200L, DialogClickListener(adController, 1))
            return
        }
        // "type_favorites" selects the favorites branch, "type_all" the repository branch, and any
        // other name the local JSON parsing branch.
        val displayFavorites = categoryName == "type_favorites"
        requireView().findViewById<TextView>(R.id.fragment_sounds_tittle).text = title
        requireView().findViewById<MaterialButton>(R.id.fragment_sounds_back_button).setOnClickListener(ClickListener(adController, 1))

        val adsManager = AdsManager.getInstance()
        adsManager.setActive(false)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view)
        noFavoritesLayout = requireView().findViewById(R.id.no_favorites_layout)
        requireView().findViewById<MaterialButton>(R.id.no_favorites_back_button).setOnClickListener(ClickListener(adController, 2))
        // Hidden by default; only the favorites branch makes it visible, and only when the
        // favorites list is empty.
        noFavoritesLayout!!.visibility = View.GONE
        adapter = SoundsAdapter(requireActivity(),
            this, recyclerView, favoritesViewModel, SoundMapper(15), ItemClickHandler(20, this@FragmentSoundsList, adController))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        if (displayFavorites) {
            sounds = soundsViewModel.getFavorites()
            if (sounds!!.isEmpty()) {
                noFavoritesLayout!!.visibility = View.VISIBLE
            } else {
                val soundsAdapter = adapter!!
                val items = soundsAdapter.items
                items.clear()
                items.addAll(sounds!!)
                soundsAdapter.notifyDataSetChanged()
            }
        } else if (categoryName == "type_all") {
            sounds = SoundsRepository(requireActivity()).loadSounds(rawResId)
            val list = sounds!!
            val soundsAdapter = adapter!!
            val items = soundsAdapter.items
            items.clear()
            items.addAll(list)
            soundsAdapter.notifyDataSetChanged()
        } else {
            // Read the sounds from the raw JSON resource, keep this category's ones and sort them by position.
            val list = ArrayList<SoundItem>()
            // filtered starts as the same list object the loop fills, so the filter below sees
            // every parsed item; if a JSONException interrupts parsing, filtered still refers to
            // list and the adapter receives the items parsed so far, unfiltered and unsorted.
            var filtered: List<SoundItem> = list
            SessionTracker.track()
            var json: String? = null
            try {
                try {
                    val stream: InputStream = requireActivity().resources.openRawResource(rawResId)
                    // The buffer is sized from available() and filled by a single read call.
                    val bytes = ByteArray(stream.available())
                    stream.read(bytes)
                    stream.close()
                    json = String(bytes, StandardCharsets.UTF_8)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Each element needs all seven keys with matching types, including "ressIdName"
                // spelled as shown; a missing key or wrong type throws JSONException, which is
                // caught below.
                val array = JSONArray(json)
                for (i in 0 until array.length()) {
                    val jsonObject: JSONObject = array.getJSONObject(i)
                    val name = jsonObject.getString("name")
                    val duration = jsonObject.getString("duration")
                    val credit = jsonObject.getString("credit")
                    val position = jsonObject.getInt("position")
                    val type = jsonObject.getString("type")
                    val locked = jsonObject.getBoolean("locked")
                    val resIdName = jsonObject.getString("ressIdName")
                    list.add(SoundItem(name, duration, credit, position, type, locked, resIdName))
                }
                // Keeps the items accepted by CategoryFilter, then orders them ascending by the
                // int PositionComparator extracts, so positions 3, 1, 2 come out as 1, 2, 3.
                filtered = filtered.stream().filter(CategoryFilter(2, categoryName))
                    .sorted(Comparator.comparingInt(PositionComparator())).collect(Collectors.toList())
            } catch (e: JSONException) {
                ErrorReporter.report()
            }
            sounds = filtered
            val soundsAdapter = adapter!!
            val items = soundsAdapter.items
            items.clear()
            items.addAll(filtered)
            soundsAdapter.notifyDataSetChanged()
        }
        // Bound to viewLifecycleOwner, so the observer is removed with the view; the early return
        // above means no observer is registered when the title is invalid.
        favoritesViewModel.favorites.observe(viewLifecycleOwner, ListObserver(this, 2))
    }

}
