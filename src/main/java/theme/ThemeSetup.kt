package theme

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

object ThemeSetup {
    /** Applies the theme saved on the info screen (selected_theme), following the system by default. */
    @JvmStatic
    fun apply(activity: Activity) {
        val mode = activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
            .getInt("selected_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
