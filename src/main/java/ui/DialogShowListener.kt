package ui

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Opens a bottom sheet dialog fully expanded, so its whole layout shows at once. */
class DialogShowListener(val dialogView: View, val code: Int) : DialogInterface.OnShowListener {
    /**
     * A bottom sheet may otherwise open at peek height; other dialog types are left unchanged.
     */
    override fun onShow(dialog: DialogInterface) {
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
