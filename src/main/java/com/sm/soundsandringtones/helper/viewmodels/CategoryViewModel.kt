package com.sm.soundsandringtones.helper.viewmodels

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The category picked on the main menu: "displayName" (its title) and "categoryName" (its key). */
class CategoryViewModel : ViewModel() {
    val selectedCategory = MutableLiveData<Bundle>()
}
