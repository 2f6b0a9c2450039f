package com.example.moneymanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the AlarmManager alarms that fire ReminderReceiver: a daily reminder in the evening and a
 * one-off test reminder. Re-scheduling replaces the earlier alarm with the same request code.
 */
public class ReminderScheduler {

    private static final int DAILY_REQUEST_CODE = 1001;
    private static final int TEST_REQUEST_CODE = 1002;
    private static final int DAILY_HOUR = 20;

    public static void scheduleAllReminders(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DAILY_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Past today's reminder time, the first one is tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, reminderIntent(context, DAILY_REQUEST_CODE));
    }

    public static void scheduleTestReminder(Context context, long delayMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                reminderIntent(context, TEST_REQUEST_CODE));
    }

    private static PendingIntent reminderIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
