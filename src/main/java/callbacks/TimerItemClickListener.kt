package callbacks

import android.view.View
import android.widget.AdapterView
import com.sm.soundsandringtones.helper.DialogStopPlayback

/** Records the picked timer option. */
class TimerItemClickListener(val dialog: DialogStopPlayback) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        dialog.selectedOption = position
    }
}
