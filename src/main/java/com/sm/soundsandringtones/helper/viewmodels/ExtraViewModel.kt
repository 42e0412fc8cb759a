package com.sm.soundsandringtones.helper.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import model.SoundItem

/** The favourites list, read from and written to the store FavoritesViewModel follows. */
class ExtraViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(FavoritesViewModel.PREFS, Context.MODE_PRIVATE)

    private fun favoriteIds(): Set<String> = prefs.getStringSet(FavoritesViewModel.FAVORITE_IDS, emptySet())!!.toSet()

    fun favorites(): List<SoundItem> = getFavorites()

    fun getFavorites(): List<SoundItem> = FavoritesViewModel.favoriteSounds(getApplication(), favoriteIds())

    fun isFavorite(sound: SoundItem): Boolean = sound.ressId in favoriteIds()

    /** Adds the sound to the favourites or removes it; returns whether it is a favourite now. */
    fun toggleFavorite(sound: SoundItem): Boolean {
        val ids = favoriteIds()
        val favorite = sound.ressId !in ids
        prefs.edit().putStringSet(FavoritesViewModel.FAVORITE_IDS, if (favorite) ids + sound.ressId else ids - sound.ressId).apply()
        return favorite
    }
}
