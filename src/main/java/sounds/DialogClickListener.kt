package sounds

import b4.AdController

/** Runs after an error message: code 0 goes back from the expanded view, 1 from the sounds list. */
class DialogClickListener(val controller: AdController, val code: Int) : Runnable {
    override fun run() {
        when (code) {
            // Code 0 passes no result string; code 1 reports "SECT_BACK".
            0 -> controller.navigateBack(null)
            1 -> controller.navigateBack("SECT_BACK")
        }
    }
}
