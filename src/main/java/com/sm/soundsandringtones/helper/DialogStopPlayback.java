/*
 * Offers a stop-playback timer in a bottom sheet. It reads a stored end time from the
 * "timer_prefs" preferences. If that time is still in the future, it shows the minutes remaining
 * and a cancel-timer button. Otherwise it lists minute choices with OK and Cancel buttons. Clicks
 * go to TimerClickListener tags 0 to 3 and TimerItemClickListener. These listeners share this
 * fragment's selectedOption and the parent sound fragment found in onAttach.
 */
package com.sm.soundsandringtones.helper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import callbacks.TimerClickListener;
import callbacks.TimerItemClickListener;

import com.sm.funnysounds.R;
import com.sm.soundsandringtones.main.FragmentSoundExpanded;
import com.sm.soundsandringtones.main.MainActivity;

import logging.SessionTracker;

import reporting.ErrorReporter;

import ui.DialogShowListener;

public class DialogStopPlayback extends BottomSheetDialogFragment {
    public BottomSheetDialog dialog;
    /**
     * Choices in minutes; list row i shows timerOptions[i] + " minutes", so row indices line up
     * with this array.
     */
    public final Integer[] timerOptions = {3, 5, 10, 15, 20, 30, 45};
    public FragmentSoundExpanded soundFragment;
    /**
     * -1 means no row has been chosen yet.
     */
    public int selectedOption = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retrieves the parent FragmentSoundExpanded from the fragment hierarchy.
        // Reports an error if the parent fragment is not found.
        Fragment current = this;
        // Walks up through the parent fragments, so the nearest FragmentSoundExpanded ancestor
        // wins. The loop ends when there is no parent left.
        while ((current = current.getParentFragment()) != null) {
            if (current instanceof FragmentSoundExpanded) {
                soundFragment = ((FragmentSoundExpanded) current);
                return;
            }
        }
        // Reached only when no ancestor matched; an error is reported and soundFragment is not
        // set.
        if (soundFragment == null) {
            ErrorReporter.report();
        }
    }

    /**
     * Clears every key in "timer_prefs", not only the end time. apply writes asynchronously.
     */
    public static void clearTimer(FragmentActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("timer_prefs", Context.MODE_PRIVATE);
        preferences.edit()
                .clear()
                .apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Initializes and inflates the dialog layout.
        // Sets the timer descriptions, visibility, and button actions based on whether a timer is running.
        // Configures the list of timer options and selection behavior.
        dialog = new BottomSheetDialog(requireActivity());
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        View dialogView = inflater.inflate(R.layout.menu_stop_playback, null);
        Button closeButton = dialogView.findViewById(R.id.dialog_stop_playback_timer_close_button);
        closeButton.setOnClickListener(new TimerClickListener(this, 0));
        TextView description = dialogView.findViewById(R.id.dialog_stop_playback_timer_description);
        Button cancelButton = dialogView.findViewById(R.id.dialog_stop_playback_timer_cancel_button);
        Button okButton = dialogView.findViewById(R.id.dialog_stop_playback_timer_ok_button);
        ListView timerList = dialogView.findViewById(R.id.dialog_stop_playback_timer_list);

        SharedPreferences preferences = requireActivity().getSharedPreferences("timer_prefs", Context.MODE_PRIVATE);
        // A missing value reads as 0, which is never in the future, so the option list is shown.
        long endTime = preferences.getLong("stop_playback_timer_end_time", 0L);

        if (endTime > System.currentTimeMillis()) {
            // With a timer running, only cancelling makes sense, so the list and OK button are
            // hidden.
            timerList.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            long remaining = endTime - System.currentTimeMillis();
            // Whole minutes are truncated: 150000 ms left gives 150000 / 60000 = 2, so "2" is
            // shown. Anything under 60000 ms uses the separate message instead of showing 0.
            String message = remaining < 60000
                    ? getString(R.string.stop_playback_timer_set_message_less_than_minute)
                    : getString(R.string.stop_playback_timer_set_message, remaining / 60000);
            description.setText(message);
            cancelButton.setText(R.string.stop_playback_timer_cancel_timer);
            cancelButton.setOnClickListener(new TimerClickListener(this, 1));
        }
        else {
            timerList.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            description.setText(R.string.stop_playback_timer_description);
            String[] options = new String[timerOptions.length];
            for (int i = 0; i < timerOptions.length; i++) {
                options[i] = timerOptions[i] + " minutes";
            }
            timerList.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_single_choice, options));
            // Single-choice mode lets the list keep one row checked with the radio-style layout
            // above.
            timerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            timerList.setOnItemClickListener(new TimerItemClickListener(this));
            okButton.setOnClickListener(new TimerClickListener(this, 2));
            cancelButton.setText(R.string.cancel_text);
            cancelButton.setOnClickListener(new TimerClickListener(this, 3));
        }

        ((MainActivity) requireActivity()).updateBannerVisibility();
        dialog.setContentView(dialogView);
        dialog.setOnShowListener(new DialogShowListener(dialogView, 4));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the banner on every dismissal; requireActivity throws if the fragment is
        // already detached.
        super.onDismiss(dialog);
        SessionTracker.logDebug();
        ((MainActivity) requireActivity()).showBannerOnMenu();
    }
}
