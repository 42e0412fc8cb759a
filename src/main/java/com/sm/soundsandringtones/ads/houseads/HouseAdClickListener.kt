package com.sm.soundsandringtones.ads.houseads

import android.view.View
import b4.AdController

/**
 * Code 7: the expanded view's back button (owner the fragment, target its AdController). Code 5: a
 * snackbar's action (owner the snackbar, target the listener the action runs).
 */
class HouseAdClickListener(val code: Int, val owner: Any, val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            5 -> (target as View.OnClickListener).onClick(v)
            7 -> (target as AdController).navigateBack(null)
        }
    }
}
