package sounds

import android.view.View
import b4.AdController
import com.sm.funnysounds.R

/** Code 0 opens the info screen; 1 and 2 go back, reporting "USER_BACK" and "SECT_BACK". */
class ClickListener(val controller: AdController, val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            0 -> controller.navigate(R.id.fragmentInfo)
            // Codes 1 and 2 differ only in the result string they pass back.
            1 -> controller.navigateBack("USER_BACK")
            2 -> controller.navigateBack("SECT_BACK")
        }
    }
}
