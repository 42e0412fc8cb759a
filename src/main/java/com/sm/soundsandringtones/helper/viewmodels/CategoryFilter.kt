package com.sm.soundsandringtones.helper.viewmodels

import java.util.function.Predicate
import model.SoundItem

/** Code 2 keeps the sounds whose type is the category. */
class CategoryFilter(val code: Int, val category: String?) : Predicate<SoundItem> {
    override fun test(sound: SoundItem): Boolean = when (code) {
        2 -> sound.type == category
        else -> true
    }
}
