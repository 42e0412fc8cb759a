/*
 * Shows a bottom sheet that applies a bundled sound as the ringtone, notification sound, alarm or
 * a contact's ringtone. onCreateDialog reads the SoundItem argument, resolves its raw resource and
 * wires each option row to a SetAsClickListener with tag 0 to 4. processMediaStore finds or
 * creates a MediaStore audio row in a type-specific folder and copies the raw bytes into a new
 * row. It then hands the row's URI to applyAsDefault, which sets the system default, shows a toast
 * and dismisses the sheet. Permission and contact-picker results come back through launchers
 * registered as fields, each tagged for SetAsResultCallback.
 */
package com.sm.soundsandringtones.helper;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import callbacks.DismissClickListener;
import callbacks.SetAsClickListener;
import callbacks.SetAsDialogClickListener;
import callbacks.SetAsResultCallback;

import com.sm.funnysounds.R;
import com.sm.soundsandringtones.main.MainActivity;

import data.RingtoneResources;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import logging.SessionTracker;

import model.SoundItem;

import ui.DialogShowListener;

public class DialogSetAs extends DialogFragment {
    /**
     * Built by initSoundData from the sound's name, e.g. "Boom" gives "Boom.mp3". It is used both
     * as the display name and in the lookup selection.
     */
    public String       fileName;
    public SoundItem    soundItem;
    public BottomSheetDialog dialog;
    /**
     * Reassigned on each processMediaStore call to the row that was found or inserted; it stays
     * null when neither happened.
     */
    public Uri ringtoneUri;
    public String label;
    public Integer      ringtoneResId;
    /**
     * Launchers must be registered before the fragment is created, which field initialisation
     * guarantees. The int tells the shared SetAsResultCallback which result it is receiving.
     */
    public final ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SetAsResultCallback(this, 0));
    /**
     * Starts at -1, the value applyAsDefault treats as having no system default.
     */
    public int                    ringtoneType = -1;
    public final ActivityResultLauncher<String> mediaPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SetAsResultCallback(this, 1));
    public final ActivityResultLauncher<String> contactsPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SetAsResultCallback(this, 2));
    public final ActivityResultLauncher<String> writeSettingsLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SetAsResultCallback(this, 3));

    public final boolean hasMediaPermission() {
        // READ_MEDIA_AUDIO only exists from API 33, so older releases are treated as already
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                requireActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The parameter is not read. Dismissing the sheet triggers onDismiss, so this requires
     * onCreateDialog to have stored dialog first.
     */
    public final void onSetComplete(int ringtoneType) {
        SessionTracker.logDebug();
        dialog.dismiss();
    }

    /**
     * Returns the content URI of the first row matching the selection, or null when the query
     * yields no cursor or no rows. For example, _ID 42 becomes EXTERNAL_CONTENT_URI with "/42"
     * appended. The cursor is closed on both the found and the empty path.
     */
    public final Uri findAudioUri(String condition) {
        Cursor cursor = requireActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                condition,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                cursor.close();
                return uri;
            }
            cursor.close();
        }
        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Initializes data related to the sound item, such as ringtone ID and file name.
        // Logs the initialization process.
        initSoundData();
        // Kept in a field so onSetComplete can dismiss the sheet later.
        dialog = new BottomSheetDialog(requireActivity());
        // Creates the dialog layout and sets up the close button and the set-as options.
        View dialogView = createDialogLayout();
        ((MainActivity) requireActivity()).updateBannerVisibility();
        dialog.setContentView(dialogView);
        dialog.setOnShowListener(new DialogShowListener(dialogView, 2));
        return dialog;
    }

    private void initSoundData() {
        // The caller must put a Serializable SoundItem under "soundItem"; otherwise the
        // dereference on the next line throws.
        soundItem = (SoundItem) getArguments().getSerializable("soundItem");
        // Null when the sound's URL has no bundled raw resource; processMediaStore then inserts no
        // row and reports the failure.
        ringtoneResId = RingtoneResources.resourceIds.get(soundItem.ressId);
        fileName = soundItem.name + ".mp3";
        new File(requireActivity().getExternalFilesDir(null), "Ringtones");
        if (ringtoneResId != null) {
            SessionTracker.logDebug();
        }
        else {
            SessionTracker.logWarning();
            SessionTracker.logDebug();
        }
    }

    private View createDialogLayout() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because setContentView on the bottom sheet supplies the
        // container.
        View dialogView = inflater.inflate(R.layout.menu_set_as, null);

        // Close button
        Button closeButton = dialogView.findViewById(R.id.dialog_set_as_close_button);
        closeButton.setOnClickListener(new SetAsClickListener(this, 0));

        LinearLayout setAsRingtoneContainer = dialogView.findViewById(R.id.set_as_ringtone);
        LinearLayout setAsContactContainer = dialogView.findViewById(R.id.set_as_contact);
        LinearLayout setAsAlarmContainer = dialogView.findViewById(R.id.set_as_alarm);
        LinearLayout setAsNotificationContainer = dialogView.findViewById(R.id.set_as_notification);

        // Tags 1 to 4 map to ringtone, notification, alarm and contact in that order; tag 0 is the
        // close button.
        setAsRingtoneContainer.setOnClickListener(new SetAsClickListener(this, 1));
        setAsNotificationContainer.setOnClickListener(new SetAsClickListener(this, 2));
        setAsAlarmContainer.setOnClickListener(new SetAsClickListener(this, 3));
        setAsContactContainer.setOnClickListener(new SetAsClickListener(this, 4));

        return dialogView;
    }

    /**
     * Tries a generic contact-list picker first, then a phone-number picker. A toast appears only
     * when neither has a handling activity. The chosen contact arrives at SetAsResultCallback tag
     * 0.
     */
    public final void pickContact() {
        try {
            Intent intent = new Intent();
            contactPickerLauncher.launch(intent.setAction(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/contact"));
        }
        catch (ActivityNotFoundException primaryException) {
            try {
                contactPickerLauncher.launch(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No contact app found on your device", Toast.LENGTH_SHORT).show();
                SessionTracker.trackError();
            }
        }
    }

    /**
     * The activity argument supplies the raw resource, while the content resolver comes from
     * requireActivity, so the fragment must still be attached.
     */
    public final void processMediaStore(final FragmentActivity activity, final int ringtoneType) {
        String ringtoneCategory = "ringtone";
        ContentValues values = new ContentValues();
        values.put("title", soundItem.name);
        values.put("mime_type", "audio/mp3");
        values.put("_display_name", fileName);
        // Every type is flagged as a ringtone; notification and alarm add their own flag on top.
        values.put("is_ringtone", true);
        values.put("is_music", false);
        // Any type other than notification or alarm goes into the ringtones folder, e.g.
        // "Ringtones/Ringtones".
        String relativePath = Environment.DIRECTORY_RINGTONES + "/" + "Ringtones";
        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            values.put("is_notification", true);
            ringtoneCategory = "notification";
            relativePath = Environment.DIRECTORY_NOTIFICATIONS + "/" + "Ringtones";
        }
        else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
            values.put("is_alarm", true);
            ringtoneCategory = "alarm";
            relativePath = Environment.DIRECTORY_ALARMS + "/" + "Ringtones";
        }
        values.put("relative_path", relativePath);
        // Quotes in the file name are doubled so the selection stays valid SQL
        final String condition = "relative_path='" + relativePath + File.separator + "' AND _display_name='" + fileName.replace("'", "''") + "'";
        try {
            // An existing row only has its metadata updated; its audio bytes are not rewritten.
            // Repeated taps therefore reuse one file.
            ringtoneUri = findAudioUri(condition);
            if (ringtoneUri != null) {
                requireActivity().getContentResolver().update(ringtoneUri, values, null, null);
                SessionTracker.logDebug();
            }
            else if (ringtoneResId != null) {
                // Inserting first yields a writable URI, and the raw bytes are streamed into it
                // below.
                ringtoneUri = requireActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (ringtoneUri != null) {
                    try (InputStream in = activity.getResources().openRawResource(ringtoneResId); OutputStream out = requireActivity().getContentResolver().openOutputStream(ringtoneUri)) {
                        // Copies in 1024-byte chunks until read returns -1. The try-with-resources
                        // closes both streams even if a write throws.
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) > 0) {
                            if (out != null) {
                                out.write(buffer, 0, bytesRead);
                            }
                        }
                        SessionTracker.logDebug();
                    }
                }
            }
            // Covers both the updated and the freshly inserted row.
            if (ringtoneUri != null) {
                applyAsDefault(activity, ringtoneType, ringtoneUri);
            }
            else {
                // Reaching here means the lookup found no row and none was inserted; the catch
                // below turns it into a failure toast.
                throw new Exception("Failed to create or update ringtone URI");
            }
        }
        catch (Exception e) {
            // Any failure from the resolver, the copy or the throw above ends here. The toast
            // names the category, e.g. "Failed to set alarm. Please try again.", and the sheet
            // stays open.
            SessionTracker.trackError();
            Toast.makeText(requireActivity(), "Failed to set " + ringtoneCategory + ". Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the system default for a real type, then picks a success message, shows a toast and
     * dismisses the sheet. Any exception instead shows a generic failure toast and leaves the
     * sheet open.
     */
    public final void applyAsDefault(Context context, int ringtoneType, Uri ringtoneUri) {
        try {
            // Needs the write-settings permission; a SecurityException here lands in the catch and
            // shows the failure toast. A contact (-1) has no default to set: RingtoneManager would
            // read its bits as the ringtone.
            if (ringtoneType != -1) {
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);
            }
            String successMessage;
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    successMessage = getString(R.string.set_ringtone_success, soundItem.name);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    successMessage = getString(R.string.set_notification_success, soundItem.name);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    successMessage = getString(R.string.set_alarm_success, soundItem.name);
                    break;
                // Reached for -1 and any other unlisted type, which get the message that names no
                // sound.
                default:
                    successMessage = getString(R.string.set_success_generic);
            }
            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
            // Runs only after the default was set without throwing.
            onSetComplete(ringtoneType);
            SessionTracker.logDebug();
        }
        catch (Exception e) {
            SessionTracker.trackError();
            Toast.makeText(getActivity(), "Failed to set the sound. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an explanation first when the system asks for one. Its positive button goes to
     * SetAsDialogClickListener tag 1. Otherwise it requests READ_MEDIA_AUDIO directly, with the
     * result delivered to SetAsResultCallback tag 1.
     */
    public final void requestMediaPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setTitle("Media Access Required");
            builder.setMessage("Permission to access audio files is required to set this sound as a ringtone.");
            builder.setPositiveButton(android.R.string.yes, new SetAsDialogClickListener(this, 1));
            builder.setNegativeButton(android.R.string.no, new DismissClickListener(1));
            builder.show();
        }
        else {
            mediaPermissionLauncher.launch(Manifest.permission.READ_MEDIA_AUDIO);

        }
    }

    /**
     * Always shows an explanation dialog, with both buttons routed to SetAsDialogClickListener
     * tags 3 and 4. It returns early when the fragment is detached, since the dialog needs an
     * activity context.
     */
    public final void requestWriteSettings() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        builder.setTitle("Write Settings Access");
        builder.setMessage("To set this sound as your ringtone, notification, or alarm, this app needs permission to modify settings.");
        builder.setPositiveButton("Grant Permission", new SetAsDialogClickListener(this, 3));
        builder.setNegativeButton("Not now", new SetAsDialogClickListener(this, 4));
        builder.show();

    }

    /**
     * Follows the same pattern as requestMediaPermission for READ_CONTACTS, using dialog tag 0 and
     * result tag 2.
     */
    public final void requestContactsPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setTitle("Contacts Access");
            builder.setMessage("To set this sound for a specific contact, we need permission to view your contact list. Your contacts will only be used for this purpose.");
            builder.setPositiveButton(android.R.string.yes, new SetAsDialogClickListener(this, 0));
            builder.setNegativeButton(android.R.string.no, new DismissClickListener(0));
            builder.show();
        }
        else {
            contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SessionTracker.logDebug();
        ((MainActivity) requireActivity()).maybeShowInterstitial(false);
        ((MainActivity) requireActivity()).showBannerOnMenu();
    }
}
