package listeners

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.sm.soundsandringtones.widget.WidgetProvider
import com.sm.soundsandringtones.widget.WidgetSelectActivity
import java.util.function.Consumer
import model.SoundItem

/** Saves the chosen sound for the widget, draws the widget and finishes with RESULT_OK. */
class SelectListener(val activity: WidgetSelectActivity, val code: Int) : Consumer<SoundItem> {
    override fun accept(sound: SoundItem) {
        val widgetId = activity.appWidgetId
        WidgetProvider.saveSound(activity, widgetId, sound)
        WidgetProvider.updateWidget(activity, AppWidgetManager.getInstance(activity), widgetId)
        activity.setResult(AppCompatActivity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        activity.finish()
    }
}
