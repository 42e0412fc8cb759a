package ads

import android.app.Activity
import com.sm.soundsandringtones.main.MainActivity

/** Keeps the activity that IronSource is told about on resume and pause. */
class IronSourceManager(val activity: Activity?, val mainActivity: MainActivity?)
