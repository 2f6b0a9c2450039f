/*
 * Enforces a seven-day trial by keeping two epoch-millisecond timestamps, the first launch and the
 * latest clock reading, in private shared preferences. isExpired stores both on its first call and
 * afterwards compares the current clock against them. getDaysRemaining reads only the first-launch
 * time to compute a countdown, so until isExpired has run once it reports the full seven days.
 * showExpiryDialogAndExit is the UI step that follows: it shows a dialog that cannot be dismissed,
 * and its only button closes the app.
 */
package com.example.moneymanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AppExpiryManager {

    private static final String PREF_NAME = "AppExpiryPref";
    private static final String KEY_FIRST_OPEN = "first_open_timestamp";
    private static final String KEY_LAST_KNOWN_TIME = "last_known_timestamp";
    
    // 7 Days in milliseconds
    private static final long TRIAL_DURATION_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Checks if the app has expired based on the trial duration.
     * Also includes anti-rollback protection.
     */
    public static boolean isExpired(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // now is read once and used for both checks. For example, a first open at 0 ms with now at
        // 604,800,000 ms (exactly 7 days) counts as expired, because the test uses >=.
        long now = System.currentTimeMillis();

        // -1 stands for a missing key, so the first call takes the recording branch.
        long firstOpenTime = prefs.getLong(KEY_FIRST_OPEN, -1);
        if (firstOpenTime == -1) {
            // First ever launch of the app on this device. Record the timestamp.
            prefs.edit()
                 .putLong(KEY_FIRST_OPEN, now)
                 .putLong(KEY_LAST_KNOWN_TIME, now)
                 .apply();
            // A first launch never counts as expired, whatever the clock shows.
            return false;
        }

        // Anti-Rollback Protection:
        // If the system clock is earlier than the last recorded usage time,
        // treat the trial as expired.
        long lastKnownTime = prefs.getLong(KEY_LAST_KNOWN_TIME, now);
        // The default of now means a missing last-known key cannot trip this check. This branch
        // returns before the stored time is updated, so the app stays expired until the clock
        // passes the old reading again.
        if (now < lastKnownTime) {
            return true;
        }

        // Update last known active time
        prefs.edit().putLong(KEY_LAST_KNOWN_TIME, now).apply();

        // Check if trial duration has passed
        return (now - firstOpenTime) >= TRIAL_DURATION_MS;
    }

    /**
     * Returns the number of trial days remaining. Returns 0 if expired.
     */
    public static int getDaysRemaining(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long firstOpenTime = prefs.getLong(KEY_FIRST_OPEN, -1);
        if (firstOpenTime == -1) {
            // Before isExpired has stored a first launch, the full trial length is reported.
            return 7;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - firstOpenTime;
        // For example, 1.5 days elapsed leaves 5.5 days, which the ceiling below rounds up to 6.
        // Any leftover fraction counts as a whole day, so the final hours still show 1.
        long remaining = TRIAL_DURATION_MS - elapsed;

        // This is the same boundary as the >= test in isExpired.
        if (remaining <= 0) {
            return 0;
        }

        // Return remaining days (ceiling)
        return (int) Math.ceil(remaining / (24.0 * 60 * 60 * 1000));
    }

    /**
     * Displays a blocking dialog instructing the user to contact the developer,
     * then closes the application.
     */
    public static void showExpiryDialogAndExit(Activity activity) {
        // A dialog cannot be attached to an activity that is finishing or already destroyed, so
        // the call does nothing then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        new MaterialAlertDialogBuilder(activity)
                .setTitle("⏳ Trial Period Expired")
                .setMessage("Your 7-day trial period for Money Manager has expired on this device.\n\n" +
                            "Please contact the developer to get the full version or renew access.")
                .setCancelable(false)
                .setPositiveButton("Exit App", (dialog, which) -> {
                    // finishAffinity closes this activity and the ones below it in its task before
                    // System.exit ends the process.
                    activity.finishAffinity();
                    System.exit(0);
                })
                .show();
    }
}
