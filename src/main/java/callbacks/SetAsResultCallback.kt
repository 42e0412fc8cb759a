package callbacks

import android.app.Activity
import android.content.ContentValues
import android.provider.ContactsContract
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.sm.soundsandringtones.helper.DialogSetAs
import logging.SessionTracker

/**
 * Results for the set-as dialog: 0 the picked contact, whose custom ringtone becomes the sound's
 * MediaStore entry; 1 the media permission, 2 the contacts permission, 3 the permission to modify
 * system settings.
 */
class SetAsResultCallback<O>(val dialog: DialogSetAs, val code: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        val activity = dialog.activity ?: return
        when (code) {
            0 -> {
                val contactUri = (result as ActivityResult).data?.data
                if (result.resultCode != Activity.RESULT_OK || contactUri == null) return
                dialog.processMediaStore(activity, dialog.ringtoneType)
                val soundUri = dialog.ringtoneUri ?: return
                val values = ContentValues().apply { put(ContactsContract.Contacts.CUSTOM_RINGTONE, soundUri.toString()) }
                val updated = try {
                    activity.contentResolver.update(contactUri, values, null, null) > 0
                } catch (e: RuntimeException) {
                    false
                }
                if (!updated) {
                    SessionTracker.trackError()
                    Toast.makeText(activity, "Failed to set the contact's ringtone.", Toast.LENGTH_SHORT).show()
                }
            }
            1 -> if (result == true) SetAsClickListener.setAsDefault(dialog) else denied(activity, "Media")
            2 -> if (result == true) dialog.pickContact() else denied(activity, "Contacts")
            3 -> if (Settings.System.canWrite(activity)) SetAsClickListener.setAsDefault(dialog) else denied(activity, "Settings")
        }
    }

    private fun denied(activity: Activity, what: String) {
        Toast.makeText(activity, "$what permission denied", Toast.LENGTH_SHORT).show()
    }
}
