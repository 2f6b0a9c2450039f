/*
 * Handles each reminder alarm in three steps. It makes sure the notification channel exists,
 * builds a tap action that opens MainActivity, and posts one notification under a fixed id, so a
 * later reminder replaces one that is still showing.
 */
package com.example.moneymanager.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.moneymanager.R;
import com.example.moneymanager.activities.MainActivity;

/** Posts the reminder notification when an alarm from ReminderScheduler fires. */
public class ReminderReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "daily_reminder";
    private static final int NOTIFICATION_ID = 2001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Channels exist only from API 26; creating one whose id already exists keeps the existing
        // channel, so repeating this on every alarm still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Reminders", NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent open = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // running MainActivity and drops the screens above it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for pending intents from API 31.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_daily_reminder))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Without the POST_NOTIFICATIONS grant (API 33 and up) the system drops the notification.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
