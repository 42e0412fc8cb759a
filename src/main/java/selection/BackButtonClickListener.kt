package selection

import android.app.Activity
import android.view.View

/** Leaves the widget's sound choice; the result stays cancelled, so no widget is placed. */
class BackButtonClickListener(val activity: Activity, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Finishing here sets no result, so no widget is placed.
        activity.finish()
    }
}
