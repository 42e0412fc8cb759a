package soundpager

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.sm.soundsandringtones.main.FragmentSoundExpanded

/** The locked layout takes every touch, so the controls under it cannot be used. */
class LockedTouchListener(val fragment: FragmentSoundExpanded) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
