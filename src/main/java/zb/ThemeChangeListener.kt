/*
 * Maps the info screen's theme radio buttons to night modes, then saves the chosen mode and
 * applies it.
 */
package zb

import android.content.SharedPreferences
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import com.sm.funnysounds.R

/** Saves the chosen theme as selected_theme and switches the night mode at once. */
class ThemeChangeListener(val preferences: SharedPreferences) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any id other than the light or dark button, including -1 when the group is cleared,
        // means following the system.
        val mode = when (checkedId) {
            R.id.radioLight -> AppCompatDelegate.MODE_NIGHT_NO
            R.id.radioDark -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // Saved under selected_theme, the key ThemeSetup reads at start; apply writes to disk
        // asynchronously.
        preferences.edit().putInt("selected_theme", mode).apply()
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
