/*
 * Stores one sound per home-screen widget in private shared preferences and draws each widget from
 * that stored sound. A sound arrives on an update broadcast as a serialized extra and is saved for
 * the last widget id the manager lists. Taps on the icon or name send a play broadcast back to
 * this provider, which toggles playback through the AdsManager singleton and redraws. updateWidget
 * reloads the stored sound on each call, so saveSound has to run first for a new sound to appear.
 * A tap elsewhere on the widget opens MainActivity.
 */
package com.sm.soundsandringtones.widget;

import util.KeyBuilder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.sm.funnysounds.R;
import com.sm.soundsandringtones.main.MainActivity;

import player.AdsManager;

import model.SoundItem;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Name of the preferences file shared by loadSound and saveSound; every per-widget field key
     * embeds the widget id.
     */
    private static final String PREFS_NAME = "com.sm.soundsandringtones.widget";

    public static SoundItem loadSound(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String name = prefs.getString("widget_sound_" + widgetId + "_name", null);
        // A missing name is treated as no sound stored for this widget; the other fields fall back
        // to empty strings, 0 or false when absent.
        if (name == null) return null;
        String duration = prefs.getString("widget_sound_" + widgetId + "_duration", "");
        String credit = prefs.getString("widget_sound_" + widgetId + "_credit", "");
        int position = prefs.getInt("widget_sound_" + widgetId + "_position", 0);
        String type = prefs.getString("widget_sound_" + widgetId + "_type", "");
        boolean locked = prefs.getBoolean("widget_sound_" + widgetId + "_locked", false);
        String ressId = prefs.getString("widget_sound_" + widgetId + "_ressId", "");
        return new SoundItem(name, duration, credit, position, type, locked, ressId);
    }

    public static void saveSound(Context context, int widgetId, SoundItem sound) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The name key is built by KeyBuilder, while loadSound reads it as "widget_sound_" + id +
        // "_name".
        editor.putString(KeyBuilder.build(widgetId, "widget_sound_", "_name"), sound.name);
        editor.putString("widget_sound_" + widgetId + "_duration", sound.duration);
        editor.putString("widget_sound_" + widgetId + "_credit", sound.credit);
        editor.putString("widget_sound_" + widgetId + "_type", sound.type);
        editor.putString("widget_sound_" + widgetId + "_ressId", sound.ressId);
        editor.putInt("widget_sound_" + widgetId + "_position", sound.position);
        editor.putBoolean("widget_sound_" + widgetId + "_locked", sound.locked);
        // apply() writes asynchronously, but the in-memory preferences update at once, so the
        // updateWidget call right after saving already sees the new values.
        editor.apply();
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        SoundItem sound = loadSound(context, appWidgetId);

        // With no stored sound the text and icon are left as the layout defines them, but both
        // click handlers are still attached.
        if (sound != null) {
            views.setTextViewText(R.id.widget_sound_name, sound.name);

            // Set correct play/stop icon
            AdsManager adsManager = AdsManager.getInstance();
            SoundItem current;
            // The stop icon shows only when the player is playing and its current sound has the
            // same ressId as this widget's sound.
            boolean isPlaying = adsManager.isPlaying()
                    && (current = adsManager.currentSound) != null
                    && current.ressId.equals(sound.ressId);
            views.setImageViewResource(R.id.widget_sound_icon, isPlaying ? R.drawable.widget_stop : R.drawable.widget_play);
        }

        // Play/stop on icon click
        Intent playIntent = new Intent(context, WidgetProvider.class);
        playIntent.setAction("com.sm.soundsandringtones.action.WIDGET_PLAY");
        playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code keeps each widget's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes its extras. For example, widget 7 gets play code 7 and
        // open-app code 107.
        PendingIntent playPending = PendingIntent.getBroadcast(context, appWidgetId, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_sound_icon, playPending);
        views.setOnClickPendingIntent(R.id.widget_sound_name, playPending);

        // Open app on whole widget click
        Intent openApp = new Intent(context, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openAppPending = PendingIntent.getActivity(context, appWidgetId + 100, openApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout_root, openAppPending);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget actions such as ACTION_APPWIDGET_UPDATE to
        // onUpdate and similar callbacks; the branches below add handling for the sound extra and
        // the play action.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            if (ids.length > 0) {
                SoundItem soundFromIntent = (SoundItem) intent.getSerializableExtra("EXTRA_SOUND_ITEM");
                if (soundFromIntent != null) {
                    // Save sound for the last listed widget
                    int targetId = ids[ids.length - 1];
                    saveSound(context, targetId, soundFromIntent);
                    updateWidget(context, appWidgetManager, targetId);
                }
            }
        } else if ("com.sm.soundsandringtones.action.WIDGET_PLAY".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A play intent without a widget id extra reads as INVALID_APPWIDGET_ID and is
            // ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SoundItem sound = loadSound(context, appWidgetId);
                if (sound != null) {
                    AdsManager adsManager = AdsManager.getInstance();
                    SoundItem current;
                    boolean isPlaying = adsManager.isPlaying()
                            && (current = adsManager.currentSound) != null
                            && current.name.equals(sound.name);
                    if (isPlaying) {
                        adsManager.stop();
                    } else {
                        adsManager.play(context, sound);
                    }
                    // Redraws so the icon reflects the new play or stop state.
                    updateWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each listed widget is redrawn from its own stored sound.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
