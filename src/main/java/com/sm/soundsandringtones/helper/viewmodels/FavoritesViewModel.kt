package com.sm.soundsandringtones.helper.viewmodels

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sm.funnysounds.R
import data.SoundsRepository
import model.SoundItem

/**
 * Favourite and unlocked sounds, kept by ressId in SharedPreferences; the LiveData follow every
 * change of the store, whichever view model made it.
 */
class FavoritesViewModel(application: Application) : AndroidViewModel(application) {
    val prefs: SharedPreferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val favorites = MutableLiveData<List<SoundItem>>()
    val unlockedIdsData = MutableLiveData<Set<String>>()
    var selectedSound: SoundItem? = null
    private val storeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> refresh() }

    init {
        refresh()
        prefs.registerOnSharedPreferenceChangeListener(storeListener)
    }

    fun refresh() {
        favorites.value = favoriteSounds(getApplication(), favoriteIds())
        unlockedIdsData.value = unlockedIds()
    }

    fun favoriteIds(): Set<String> = prefs.getStringSet(FAVORITE_IDS, emptySet())!!.toSet()

    fun unlockedIds(): Set<String> = prefs.getStringSet(UNLOCKED_IDS, emptySet())!!.toSet()

    fun isLocked(sound: SoundItem): Boolean = sound.locked && sound.ressId !in unlockedIds()

    fun unlockSound(sound: SoundItem?) {
        if (sound == null) return
        prefs.edit().putStringSet(UNLOCKED_IDS, unlockedIds() + sound.ressId).apply()
    }

    override fun onCleared() {
        prefs.unregisterOnSharedPreferenceChangeListener(storeListener)
    }

    companion object {
        const val PREFS = "favorites_prefs"
        const val FAVORITE_IDS = "favorite_ids"
        const val UNLOCKED_IDS = "unlocked_ids"

        /** The sounds of R.raw.data whose ressId is in ids, in the file's order. */
        fun favoriteSounds(context: Context, ids: Set<String>): List<SoundItem> =
            SoundsRepository(context).loadSounds(R.raw.data).filter { it.ressId in ids }
    }
}
