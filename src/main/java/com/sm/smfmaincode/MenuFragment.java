package com.sm.smfmaincode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.sm.smfmaincode.interfaces.NavigateMenuInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class MenuFragment extends Fragment implements NavigateMenuInfo {

    private String shownName;
    private String fileName = "";
    /**
     * Static, so the path chosen for the contact sound is shared by every instance of this
     * fragment.
     */
    private static File inputContactSound;
    private File inputRingSound;
    private int filePath;
    private Toast featureSetToast;
    /**
     * Resolves to <Download>/Ringtones/Ringtone files on shared storage. It is used only on the
     * pre-Q branches, and the directories are created on demand.
     */
    private final File outputRingPath = new File(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Ringtones").toString() + "/Ringtone files");
    private String appName;
    private static final int CONTACT_CHOOSER_ACTIVITY_CODE = 111;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity)requireActivity()).toolbar.setNavigationOnClickListener(v -> {
            // Only navigates when the menu is the current destination. A navigation action taken
            // from any other destination throws, for example on a second tap after leaving.
            if (Objects.requireNonNull(NavHostFragment.findNavController(MenuFragment.this).getCurrentDestination()).getId() == R.id.menuFragment) {
                NavHostFragment.findNavController(MenuFragment.this).navigate(R.id.action_menuFragment_to_mainFragment);
            }
        });
        // The toolbar listener is set before inflating, so it is replaced each time this view is
        // created.
        return inflater.inflate(R.layout.fragment_menu, container, false);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)requireActivity()).hidePlayerHolder();
        Objects.requireNonNull(((AppCompatActivity)requireActivity()).getSupportActionBar()).setTitle(Utils.soundName);
        Objects.requireNonNull(((AppCompatActivity)requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((AppCompatActivity)requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);

        ((MainActivity)requireActivity()).interstitialShownOnSuccess = false;

        Utils.insideApp = true;

        // Hardware volume keys change the music stream while this screen is shown.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        shownName = Utils.soundName;
        // For example, a soundName of "Bell" gives "Bell.mp3". This name is used as the title, the
        // display name and the on-disk file name.
        fileName = Utils.soundName + ".mp3";
        // Raw resource id of the selected sound, indexed by Utils.soundId, and read with
        // openRawResource.
        filePath = Constants.soundList[Utils.soundId];

        LinearLayout ll_setRingtones = requireActivity().findViewById(R.id.set_ringtone);
        LinearLayout ll_setNotifications = requireActivity().findViewById(R.id.set_notification);
        LinearLayout ll_setAlarm = requireActivity().findViewById(R.id.set_alarm);
        LinearLayout ll_setContact = requireActivity().findViewById(R.id.set_contact);

        requireActivity().setTitle(shownName);
        appName = getResources().getString(R.string.app_name);

        ll_setRingtones.setOnClickListener(view1 -> {

            // Changing the default ringtone, notification or alarm needs WRITE_SETTINGS. That
            // permission cannot be asked for with a runtime dialog, so the user is sent to the
            // system settings screen and has to tap again afterwards.
            if (!canWrite(getActivity())) {
                requestWriteSettingsPermission();
                return;
            }

            // Storage permission is only needed below Q, where the sound is written to a real
            // file. Each missing permission ends this tap, and the action runs again on the next
            // tap or in the permission callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWriteStoragePermissionBeforeQ();
                return;
            }

            setRing(getActivity());
        });

        ll_setNotifications.setOnClickListener(view12 -> {
            if (!canWrite(getActivity())) {
                requestWriteSettingsPermission();
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWriteStoragePermissionBeforeQ();
                return;
            }

            setNotification(getActivity());
        });

        ll_setAlarm.setOnClickListener(view13 -> {
            if (!canWrite(getActivity())) {
                requestWriteSettingsPermission();
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWriteStoragePermissionBeforeQ();
                return;
            }

            setAlarm(getActivity());
        });

        // Setting a contact ringtone does not touch system settings, so there is no WRITE_SETTINGS
        // check here. Checks run in a fixed order: storage (below Q), write contacts, then read
        // contacts. Only one permission is asked for per tap.
        ll_setContact.setOnClickListener(view14 -> {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWriteStoragePermissionBeforeQ();
                return;
            }

            if (requireActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestWriteContactsPermission();
                return;
            }

            if (requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestReadContactsPermission();
                return;
            }

            try {
                Intent contactPickerIntent = new Intent();
                contactPickerIntent.setAction(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, CONTACT_CHOOSER_ACTIVITY_CODE);
                // Below Q the sound file must exist on disk before the picker returns, because
                // onActivityResult registers inputContactSound by its path. It is copied right
                // after the picker is launched, while the user is still choosing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    copyContactFile();
                }

            } catch (ActivityNotFoundException exception) {
                // Picks from phone numbers instead of contacts when no app handles the contacts
                // pick. The returned row is then read with contact column names in
                // onActivityResult.
                try {
                    // A workaround if the user has no contacts list app
                    Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(pickContacts, CONTACT_CHOOSER_ACTIVITY_CODE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        copyContactFile();
                    }

                } catch (ActivityNotFoundException exception1) {
                    Toast.makeText(getActivity(), "Error can't find app to handle action.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 55: {
                // grantResults is empty when the request is cancelled, so the length is checked
                // before reading index 0.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     setRing(getActivity());
                }
                else{
                    Toast.makeText(getActivity(),"Unable to set the ringtone. Permission is not granted.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 56: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setNotification(getActivity());
                }
                else{
                    Toast.makeText(getActivity(),"Unable to set the ringtone. Permission is not granted.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 57: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAlarm(getActivity());
                }
                else{
                    Toast.makeText(getActivity(),"Unable to set the ringtone. Permission is not granted.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 58: {
                // The contacts-permission result (58) re-checks storage below Q before opening the
                // picker, because the file copy needs both.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && requireActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestWriteStoragePermissionBeforeQ();
                }
                else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {

                        // Choose a contact using a system activity
                        Intent contactPickerIntent = new Intent();
                        contactPickerIntent.setAction(Intent.ACTION_PICK);
                        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        startActivityForResult(contactPickerIntent, CONTACT_CHOOSER_ACTIVITY_CODE);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            copyContactFile();
                        }

                    } catch (ActivityNotFoundException exception) {
                        try {
                            // A workaround if the user has no contacts list app
                            Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(pickContacts, CONTACT_CHOOSER_ACTIVITY_CODE);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                                copyContactFile();
                            }

                        } catch (ActivityNotFoundException exception1) {
                            Toast.makeText(getActivity(), "Error can't find app to handle action.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Toast.makeText(getActivity(),"Unable to set the ringtone. Permission is not granted.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void copyContactFile() {

        inputContactSound = new File(outputRingPath, fileName);

        if (!(outputRingPath.exists()))
            outputRingPath.mkdirs();

        // An existing copy is kept as it is and nothing is overwritten. Only a missing file is
        // written from the raw resource, in 1024-byte chunks.
        if(!(inputContactSound.exists())) {
            try {
                byte[] buffer = new byte[1024];
                int read;

                try (InputStream inputStream = getResources().openRawResource(filePath);
                     FileOutputStream outputStream = new FileOutputStream(inputContactSound.getPath())) {

                    // read returns -1 at end of stream, and the loop also stops on 0, so only
                    // positive counts are written.
                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    Uri soundFileUri;

    /**
     * Below Q: updates the MediaStore row of file with values and returns its uri, or null when
     * the file has no row. The row is kept, so defaults and contacts already set from it stay valid.
     */
    private Uri updateExistingRow(Context context, File file, ContentValues values) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Uri row = null;
        Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) row = ContentUris.withAppendedId(contentUri, cursor.getLong(0));
            cursor.close();
        }
        if (row != null) context.getContentResolver().update(row, values, null, null);
        return row;
    }

    /**
     * WRITE_SETTINGS is a special permission, so it is checked with Settings.System.canWrite
     * rather than checkSelfPermission.
     */
    private static boolean canWrite(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Sets the current sound as the default ringtone. The MediaStore row is created or updated
     * first, then its uri is handed to RingtoneManager. The caller has already checked
     * WRITE_SETTINGS, and below Q also the storage permission.
     */
    private void setRing(Context context){

        Uri uri = null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // From Android Q on, the sound goes through MediaStore by relative path and the app never
        // touches a real file. Below Q it is copied to a file under outputRingPath and registered
        // by its absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/Ringtones");

            String[] proj = new String[] { MediaStore.MediaColumns._ID };
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            // MediaStore keeps RELATIVE_PATH with a trailing separator, so the lookup must match
            // "Ringtones/Ringtones/" even though the value written at 300 is "Ringtones/Ringtones"
            // without it.
            String[] selectionArgs = new String[] { Environment.DIRECTORY_RINGTONES + "/Ringtones" + File.separator, fileName };

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

            if (cursor != null) {
                // An existing row with the same folder and display name is reused and updated
                // rather than inserted again. This keeps repeated taps from creating duplicate
                // entries for the same sound.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }
                cursor.close();
            }

            if (uri != null) {
                try {
                    context.getContentResolver().update(uri, values, null, null);
                } catch (NullPointerException | IllegalStateException | Resources.NotFoundException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            else {

                try {
                    uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                    // openOutputStream can return null. In that case each chunk is skipped and the
                    // stream is drained without writing anything.
                    try (InputStream inputStream = context.getResources().openRawResource(filePath);
                         OutputStream outputStream = context.getContentResolver().openOutputStream(Objects.requireNonNull(uri))) {
                        byte[] buffer = new byte[1024];
                        int read;

                        while ((read = inputStream.read(buffer)) > 0) {
                            if (outputStream != null)
                                outputStream.write(buffer, 0, read);
                        }
                    } finally {
                        // Runs even when the copy fails, so the row always gets the full set of
                        // values, including IS_RINGTONE, after its bytes are written.
                        context.getContentResolver().update(Objects.requireNonNull(uri), values, null, null);
                    }

                } catch (NullPointerException | IllegalArgumentException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(requireActivity(),"Error, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        else{

            inputRingSound = new File(outputRingPath, fileName);

            if (!(outputRingPath.exists()))
                outputRingPath.mkdirs();

            if (inputRingSound.exists()) {
                try {
                    // An existing copy keeps its MediaStore row, which takes these values, so a
                    // default set earlier from the same file stays valid; the finally block below
                    // inserts a row only for a file that has none.
                    uri = updateExistingRow(context, inputRingSound, values);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getActivity(),"Error, ringtone already exists.", Toast.LENGTH_SHORT).show();
                }
            }

            try {
                byte[] buffer = new byte[1024];
                int read;

                try (InputStream inputStream = getResources().openRawResource(filePath);
                     FileOutputStream outputStream = new FileOutputStream(inputRingSound.getPath())) {

                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    // Inserted in a finally block, so a row is added even if the copy threw; the
                    // outer catch then reports the error and sets no default.
                    values.put(MediaStore.MediaColumns.DATA, inputRingSound.getAbsolutePath());
                    Uri newUri = MediaStore.Audio.Media.getContentUriForPath(inputRingSound.getAbsolutePath());
                    if (uri == null) uri = context.getContentResolver().insert(Objects.requireNonNull(newUri), values);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        try {
            // When no row could be found or created, the method has returned above. Any failure from
            // this call, the toast or the interstitial is caught below and shown as a generic error.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

            featureSetToast(getString(R.string.ringtoneSet));

            ((MainActivity)requireActivity()).showRingtoneSetInterstitial();
            LogEventRingtoneSetAs();

        } catch (Throwable e) {
            Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow as setRing, but it marks the row IS_NOTIFICATION and sets the default notification
     * sound.
     */
    private void setNotification(Context context){

        Uri uri = null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/Ringtones");

            String[] proj = new String[]{MediaStore.MediaColumns._ID};
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[] { Environment.DIRECTORY_RINGTONES + "/Ringtones" + File.separator, fileName };

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }

                cursor.close();
            }

            // Unlike setRing, this update and the insert below are outside any try, so their
            // exceptions reach the click handler.
            if (uri != null)
                context.getContentResolver().update(uri, values, null, null);
            else {
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    try (InputStream inputStream = context.getResources().openRawResource(filePath);
                         OutputStream outputStream = context.getContentResolver().openOutputStream(Objects.requireNonNull(uri))) {
                        byte[] buffer = new byte[1024];
                        int read;

                        while ((read = inputStream.read(buffer)) > 0) {
                            if (outputStream != null)
                                outputStream.write(buffer, 0, read);
                        }
                    } finally {
                        context.getContentResolver().update(Objects.requireNonNull(uri), values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        else{
            inputRingSound = new File(outputRingPath, fileName);

            if (!(outputRingPath.exists()))
                outputRingPath.mkdirs();

            if (inputRingSound.exists()) {
                try {
                    uri = updateExistingRow(context, inputRingSound, values);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getActivity(),"Error, ringtone already exists.", Toast.LENGTH_SHORT).show();
                }
            }

            try {
                byte[] buffer = new byte[1024];
                int read;

                try (InputStream inputStream = getResources().openRawResource(filePath);
                     FileOutputStream outputStream = new FileOutputStream(inputRingSound.getPath())) {

                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    values.put(MediaStore.MediaColumns.DATA, inputRingSound.getAbsolutePath());
                    Uri newUri = MediaStore.Audio.Media.getContentUriForPath(inputRingSound.getAbsolutePath());
                    if (uri == null) uri = context.getContentResolver().insert(Objects.requireNonNull(newUri), values);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);

            featureSetToast(getString(R.string.notificationSet));

            ((MainActivity)requireActivity()).showRingtoneSetInterstitial();
            LogEventRingtoneSetAs();

        } catch (Throwable e) {
            Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow as setRing, but it marks the row IS_ALARM and sets the default alarm sound.
     */
    private void setAlarm(Context context){

        Uri uri = null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/Ringtones");

            String[] proj = new String[]{MediaStore.MediaColumns._ID};
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[] { Environment.DIRECTORY_RINGTONES + "/Ringtones" + File.separator, fileName };

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }

                cursor.close();
            }

            if (uri != null)
                context.getContentResolver().update(uri, values, null, null);
            else {
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try {
                    try (InputStream inputStream = context.getResources().openRawResource(filePath);
                         OutputStream outputStream = context.getContentResolver().openOutputStream(Objects.requireNonNull(uri))) {
                        byte[] buffer = new byte[1024];
                        int read;

                        while ((read = inputStream.read(buffer)) > 0) {
                            if (outputStream != null)
                                outputStream.write(buffer, 0, read);
                        }
                    } finally {
                        context.getContentResolver().update(Objects.requireNonNull(uri), values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        else{
            inputRingSound = new File(outputRingPath, fileName);

            if (!(outputRingPath.exists()))
                outputRingPath.mkdirs();

            if (inputRingSound.exists()) {
                try {
                    uri = updateExistingRow(context, inputRingSound, values);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getActivity(),"Error, ringtone already exists.", Toast.LENGTH_SHORT).show();
                }
            }

            try {
                byte[] buffer = new byte[1024];
                int read;

                try (InputStream inputStream = getResources().openRawResource(filePath);
                     FileOutputStream outputStream = new FileOutputStream(inputRingSound.getPath())) {

                    while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    values.put(MediaStore.MediaColumns.DATA, inputRingSound.getAbsolutePath());
                    Uri newUri = MediaStore.Audio.Media.getContentUriForPath(inputRingSound.getAbsolutePath());
                    if (uri == null) uri = context.getContentResolver().insert(Objects.requireNonNull(newUri), values);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);

            featureSetToast(getString(R.string.alarmSet));

            ((MainActivity)requireActivity()).showRingtoneSetInterstitial();
            LogEventRingtoneSetAs();

        } catch (Throwable e) {
            Toast.makeText(getActivity(), "Error, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    String contactDisplayName;
    Uri uri;
    Uri newUri;

    private void featureSetToast(String s) {
        // Cancels the previous toast so quick repeated actions replace the message instead of
        // queueing several long toasts.
        if(featureSetToast != null) featureSetToast.cancel();
        featureSetToast = Toast.makeText(getActivity(), shownName + " " + s, Toast.LENGTH_LONG);
        featureSetToast.show();
    }

    /**
     * Handles the contact picker result. It registers or reuses the sound in MediaStore, stores
     * its uri as the contact's CUSTOM_RINGTONE, and confirms with a toast. Every exception is
     * caught below and shown with its text.
     */
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (reqCode) {
                    case CONTACT_CHOOSER_ACTIVITY_CODE:

                        Uri contactData = data.getData();
                        String id;
                        String idColumn = ContactsContract.Contacts._ID;
                        Cursor cursor = null;
                        if(contactData != null) {
                            // The phone-number picker returns a data row, whose contact is CONTACT_ID.
                            if (contactData.toString().startsWith(ContactsContract.Data.CONTENT_URI.toString()))
                                idColumn = ContactsContract.Data.CONTACT_ID;
                            cursor = requireActivity().getContentResolver().query(contactData,
                                    new String[]{idColumn,
                                            ContactsContract.Contacts.DISPLAY_NAME,
                                            ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
                        }

                        // The chosen contact's id and name are taken from the first row only. uri
                        // and contactDisplayName are fields, so they keep their values between
                        // picks.
                        if (cursor != null && cursor.moveToFirst()) {
                            id = cursor.getString(cursor.getColumnIndexOrThrow(idColumn));
                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
                            cursor.close();
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.TITLE, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                        // Below Q the row is keyed by the file path; an existing row for that path is
                        // reused, so a default set earlier from it stays valid and none is duplicated.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            values.put(MediaStore.MediaColumns.DATA, inputContactSound.getAbsolutePath());

                            if(inputContactSound.exists()) {
                                soundFileUri = MediaStore.Audio.Media.getContentUriForPath(inputContactSound.getAbsolutePath());
                                newUri = updateExistingRow(requireActivity(), inputContactSound, values);
                                if (newUri == null) newUri = requireActivity().getContentResolver().insert(soundFileUri, values);
                            } else {
                                soundFileUri = MediaStore.Audio.Media.getContentUriForPath(inputContactSound.getAbsolutePath());
                                newUri = requireActivity().getContentResolver().insert(soundFileUri, values);
                            }
                        }
                        else{
                            // From Q on, the same lookup by relative path and display name as in
                            // setRing is used to reuse an existing row.
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/Ringtones");

                            String[] projection = new String[]{MediaStore.MediaColumns._ID};
                            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
                            String[] selectionArgs = new String[] { Environment.DIRECTORY_RINGTONES + "/Ringtones" + File.separator, fileName };

                            Cursor ringtoneCursor = requireActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

                            if (ringtoneCursor != null) {
                                if (ringtoneCursor.getCount() > 0 && ringtoneCursor.moveToFirst()) {
                                    long ringtoneId = ringtoneCursor.getLong(ringtoneCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                                    newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtoneId);
                                }
                                ringtoneCursor.close();
                            }

                            if (newUri != null)
                                requireActivity().getContentResolver().update(newUri, values, null, null);
                            else {
                                newUri = requireActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                                // Shows a toast when MediaStore refuses the insert. The contact
                                // update below then goes ahead without CUSTOM_RINGTONE.
                                if(newUri == null){
                                    Toast.makeText(getActivity(),"null", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        try (InputStream inputStream = requireActivity().getResources().openRawResource(filePath);
                                             OutputStream outputStream = requireActivity().getContentResolver().openOutputStream(newUri)) {
                                            byte[] buffer = new byte[1024];
                                            int read;

                                            while ((read = inputStream.read(buffer)) > 0) {
                                                if (outputStream != null)
                                                    outputStream.write(buffer, 0, read);
                                            }
                                        } finally {
                                            requireActivity().getContentResolver().update(newUri, values, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // CUSTOM_RINGTONE is added to the same values, which are then written to
                        // the contact row. The uri is stored as a string.
                        if (newUri != null)
                            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());

                        requireActivity().getContentResolver().update(uri, values, null, null);

                        // Avoids a doubled period when the contact name already ends with one. For
                        // example, "Dr." stays "Dr." and "Anna" becomes "Anna.".
                        if (contactDisplayName.endsWith(".")){
                            Toast.makeText(getActivity(), shownName + " " + getString(R.string.contactSet) + " " + contactDisplayName, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), shownName + " " + getString(R.string.contactSet) + " " + contactDisplayName + ".", Toast.LENGTH_LONG).show();
                        }

                        ((MainActivity)requireActivity()).showRingtoneSetInterstitial();
                        LogEventRingtoneSetAs();

                        break;
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error: " + e, Toast.LENGTH_SHORT).show();
                Log.e("Error", "" + e);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((MainActivity)requireActivity()).setNavigateMenuInfoInterface(MenuFragment.this);
    }

    @Override
    public void navigateMenuToInfo(){
        NavHostFragment.findNavController(MenuFragment.this).navigate(R.id.action_menuFragment_to_informationsFragment);
        // Set after navigating, so the information screen can tell it was opened from this menu.
        Utils.isToInformationsFromMenu = true;
    }

    /**
     * Asks for WRITE_CONTACTS, first showing an explanation when the system says one is due. It
     * uses request code 58, which reopens the contact picker once the permission is granted.
     */
    private void requestWriteContactsPermission() {
        if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setTitle("Enable Contact Permission");
            builder.setMessage("Write contacts permission is required to set the contact ringtone, in order for you to choose the contact we need to access contact list and save rintone settings. Do you want to enable this permission?");
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(new String[]{(Manifest.permission.WRITE_CONTACTS)}, 58));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
        else{
            requestPermissions(new String[]{(Manifest.permission.WRITE_CONTACTS)}, 58);
        }
    }

    /**
     * Same as the write request but for READ_CONTACTS. It shares request code 58, so either grant
     * leads to the same picker flow.
     */
    private void requestReadContactsPermission() {
        if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setTitle("Enable Contact Permission");
            builder.setMessage("Read contacts permission is required to set the contact ringtone, in order for you to choose the contact we need to access contact list and save rintone settings. Do you want to enable this permission?");
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(new String[]{(Manifest.permission.READ_CONTACTS)}, 58));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
        else{
            requestPermissions(new String[]{(Manifest.permission.READ_CONTACTS)}, 58);
        }
    }

    private void requestWriteStoragePermissionBeforeQ() {
        if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setTitle("Enable Storage Permission");
            builder.setMessage("This permission is required to set the ringtone, but in order to do that we need to save it first on your SD card. Do you want to enable this permission?");
            // Uses request code 77.
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)}, 77));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
        else{
            requestPermissions(new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)}, 77);
        }
    }

    /**
     * Explains why WRITE_SETTINGS is needed and opens this app's page in the "modify system
     * settings" screen. The result is not reported back, so the user must tap the action again.
     */
    private void requestWriteSettingsPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        builder.setMessage("To set a sound as a ringtone " + appName + " needs permission to modify system settings. Without this permission this app will not be able to set any ringtone on your device. To enable this permission click on Open Settings and enable \"Allow modify system sttings\" option.");
        builder.setPositiveButton("Open settings", (dialog, which) -> {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" uri makes the settings screen open directly on this app's entry.
                intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The second attempt starts from the activity with NO_HISTORY, so the settings
                    // screen is not kept on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                    requireActivity().startActivity(intent);

                } catch (ActivityNotFoundException el) {
                    Toast.makeText(getActivity(), "Error can't find app to handle action.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Called after every successful set, for ringtone, notification, alarm and contact. The body
     * is empty, so it has no effect.
     */
    private void LogEventRingtoneSetAs(){
    }
}
