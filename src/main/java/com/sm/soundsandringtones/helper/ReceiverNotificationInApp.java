/*
 * Posts a promotional notification when the broadcast arrives, using a randomly chosen title and
 * message. Tapping it opens MainActivity in a fresh task. Afterwards it stores "is_scheduled" as
 * false in "NotificationSchedulerPrefs".
 */
package com.sm.soundsandringtones.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sm.funnysounds.R;
import com.sm.soundsandringtones.main.MainActivity;

import java.util.Random;

public class ReceiverNotificationInApp extends BroadcastReceiver {
    public final String[] titles = {
            "Explore New Sounds!",
            "Your Sound Adventure Begins!",
            "Fresh Sounds Just For You!",
            "Dive Into New Soundscapes!",
            "Listen to Trending Sounds!",
            "Find the Perfect Sound for Every Moment!",
            "Discover the Latest Sound Trends!",
            "Elevate Your Experience with New Sounds!",
            "Sounds That Inspire and Move You!",
            "Stay Tuned for New Sound Hits!"
    };
    public final String[] messages = {
            "Explore new sounds to fit your mood!",
            "Listen to the latest and greatest sounds!",
            "Find your next favorite sound today!",
            "Dive into new soundscapes and genres!",
            "Check out trending sounds from top artists!",
            "Discover fresh sounds for every moment!",
            "Unlock exclusive sounds only here!",
            "Experience the latest in sound technology!",
            "Stay ahead with the freshest sound trends!",
            "Explore a world of endless sound possibilities!"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String channelId = "Ringtones";
        // Creating a channel with an existing id leaves that channel in place, so repeated
        // broadcasts reuse one channel. NotificationChannel requires API 26 or later.
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Random random = new Random();
        // Title and message are drawn independently, so any of the 10 × 10 = 100 pairings can
        // appear.
        String title = titles[random.nextInt(titles.length)];
        String message = messages[random.nextInt(messages.length)];
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TASK
        // also removes any existing task stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Notification notification = new Notification.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_main_ringtones)
                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notification);
        SharedPreferences prefs = context.getSharedPreferences("NotificationSchedulerPrefs", Context.MODE_PRIVATE);
        // Written with apply, so the flag is saved asynchronously after onReceive returns.
        prefs.edit().putBoolean("is_scheduled", false).apply();
    }
}
