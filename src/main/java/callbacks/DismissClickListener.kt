package callbacks

import android.content.DialogInterface

/** Closes the explanation dialog. */
class DismissClickListener(val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
