package callbacks

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.sm.soundsandringtones.helper.DialogSetAs

/**
 * The set-as explanation dialogs' buttons: 0 asks for READ_CONTACTS, 1 for READ_MEDIA_AUDIO, 3
 * opens the system's screen for modifying system settings, 4 ("Not now") closes.
 */
class SetAsDialogClickListener(val dialog: DialogSetAs, val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, which: Int) {
        when (code) {
            0 -> dialog.contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            1 -> dialog.mediaPermissionLauncher.launch(Manifest.permission.READ_MEDIA_AUDIO)
            3 -> dialog.startActivity(
                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + dialog.requireContext().packageName))
            )
        }
        alert.dismiss()
    }
}
