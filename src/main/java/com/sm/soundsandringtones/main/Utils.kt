package com.sm.soundsandringtones.main

import android.content.Context
import android.util.TypedValue
import com.sm.smfmaincode.BuildConfig

object Utils {
    @JvmField
    val isDebug = BuildConfig.DEBUG

    /** Whether the info screen offers the consent settings. */
    @JvmField
    var showConsentInfo = true

    /** The colour that the theme attribute attr resolves to in context's theme. */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }
}
