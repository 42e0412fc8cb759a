package dialogs

import android.app.Dialog
import android.content.Context

/** The dialog that asks to unlock a sound and tells the outcome. */
class UnlockDialog(context: Context) : Dialog(context)
