/*
 * Exercises the settings screen: turning on the app lock through the PIN screen and unlocking at
 * the next launch, the dark theme switch and its use at start, backup then clear then restore, and
 * the privacy and about dialogs. Results of started activities are passed back by hand with
 * receiveResult, since each screen is built on its own through StartApp.launch.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.moneymanager.activities.AppLockActivity;
import com.example.moneymanager.activities.MainActivity;
import com.example.moneymanager.activities.SettingsActivity;
import com.example.moneymanager.models.Budget;
import com.example.moneymanager.utils.DateUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class SettingsTest extends AppTest {

    private Activity openSettings() {
        return StartApp.launch(new Intent(app, SettingsActivity.class));
    }

    private static void enterPin(Activity lock, String pin) {
        type(lock, R.id.et_pin, pin);
        lock.findViewById(R.id.btn_submit_pin).performClick();
    }

    @Test
    public void pinSetInSettingsIsAskedForAtNextStart() {
        register("asha@example.com", "secret1");
        Activity settings = openSettings();
        SwitchMaterial lockSwitch = settings.findViewById(R.id.switch_app_lock);

        // The switch does not turn the lock on by itself: it opens AppLockActivity in set mode,
        // and a cancelled result must leave it off.
        lockSwitch.performClick();
        Intent setPin = started(settings, AppLockActivity.class);
        assertEquals(AppLockActivity.MODE_SET, setPin.getStringExtra(AppLockActivity.EXTRA_MODE));
        shadowOf(settings).receiveResult(setPin, Activity.RESULT_CANCELED, null);
        assertFalse(lockSwitch.isChecked());

        lockSwitch.performClick();
        setPin = started(settings, AppLockActivity.class);
        Activity lock = StartApp.launch(setPin);
        // Entering the same PIN twice finishes the set screen with RESULT_OK; only that result,
        // handed back to settings, turns the switch on.
        enterPin(lock, "2468");
        enterPin(lock, "2468");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(settings).receiveResult(setPin, Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        settings.findViewById(R.id.switch_biometric).performClick();
        // With the lock on, the biometric switch stores its state in the session.
        assertTrue(session().isBiometricEnabled());

        // A fresh launch with a PIN set goes to AppLockActivity in unlock mode before the main
        // screen.
        Activity main = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent unlock = started(main, AppLockActivity.class);
        assertEquals(AppLockActivity.MODE_UNLOCK, unlock.getStringExtra(AppLockActivity.EXTRA_MODE));
        Activity unlockScreen = StartApp.launch(unlock);
        assertEquals(View.VISIBLE, unlockScreen.findViewById(R.id.btn_biometric).getVisibility());
        // A wrong PIN shows an error on the field and keeps the screen open; the right one
        // finishes it and starts MainActivity.
        enterPin(unlockScreen, "1111");
        assertEquals(app.getString(R.string.pin_incorrect),
                ((TextInputLayout) unlockScreen.findViewById(R.id.til_pin)).getError().toString());
        assertFalse(unlockScreen.isFinishing());
        enterPin(unlockScreen, "2468");
        assertTrue(unlockScreen.isFinishing());
        started(unlockScreen, MainActivity.class);
    }

    @Test
    public void darkThemeChoiceIsAppliedAndKeptAcrossRestarts() throws Exception {
        register("asha@example.com", "secret1");
        Activity settings = openSettings();
        assertEquals("Asha Rao", text(settings, R.id.tv_settings_name));
        assertEquals("asha@example.com", text(settings, R.id.tv_settings_email));
        // The switch changes AppCompat's process-wide night mode at once and saves the choice in
        // the session.
        settings.findViewById(R.id.switch_dark_theme).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(session().isDarkTheme());
    }

    @Test
    public void storedDarkThemeIsAppliedAtStart() throws Exception {
        session().createLoginSession(1, "Asha Rao", "asha@example.com");
        session().setDarkTheme(true);
        // The process starts again: the mode is back to its default until the app sets it.
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // Only the stored login and theme exist at this point; the launch itself must read the
        // theme and apply it.
        StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void backupClearAndRestoreBringTheDataBack() throws Exception {
        int userId = register("asha@example.com", "secret1");
        addTransaction(userId, "EXPENSE", 120, "Food", "2026-12-02", "Market");
        addTransaction(userId, "INCOME", 900, "Gift", "2026-12-03", "Birthday");
        onDb(() -> {
            // A budget is added so that both clear and restore can be checked on budgets as well.
            db().budgetDao().insert(new Budget(userId, 0, 400, "Monthly", "Food",
                    DateUtils.getStartOfMonth(), DateUtils.getEndOfMonth(), "2026-12-01"));
            return null;
        });
        Activity settings = openSettings();

        settings.findViewById(R.id.tv_settings_backup).performClick();
        File backups = new File(app.getCacheDir(), "backups");
        // Backup ends by offering the file through a share chooser; waiting for that started
        // activity comes before reading the backups folder.
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        File backup = backups.listFiles()[0];

        settings.findViewById(R.id.tv_settings_clear_data).performClick();
        // Clearing asks for confirmation; after the toast, the user's transactions and budgets
        // must both be gone.
        confirmDialog();
        await(() -> app.getString(R.string.data_cleared).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, onDb(() -> db().transactionDao().getTransactionCount(userId, "0000-01-01", "9999-12-31")).intValue());
        assertEquals(0, onDb(() -> db().budgetDao().getAllBudgetsSync(userId)).size());

        settings.findViewById(R.id.tv_settings_restore).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picker's result is faked with a file Uri to the backup written above.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        await(() -> "Restored 2 transactions and 1 budgets".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, onDb(() -> db().transactionDao().getTransactionCount(userId, "0000-01-01", "9999-12-31")).intValue());
    }

    @Test
    public void privacyAndAboutShowTheirText() {
        register("asha@example.com", "secret1");
        Activity settings = openSettings();
        settings.findViewById(R.id.tv_settings_privacy).performClick();
        // Each tap opens a dialog whose message view holds the matching string resource.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.privacy_content), message.getText().toString());
        settings.findViewById(R.id.tv_settings_about).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.about_description), message.getText().toString());
    }
}
