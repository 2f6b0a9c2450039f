/*
 * Profile, security, appearance and data settings. The app lock switch stays on only when
 * AppLockActivity reports a saved PIN; the theme switch applies and stores the night mode.
 * Backup, restore and clear data run on the database executor and report on the UI thread.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.utils.BackupUtils;
import com.example.moneymanager.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;

/**
 * Settings tab. It closes without a logged-in session, and every setting change is stored through
 * the one SessionManager held in sessionManager.
 */
public class SettingsActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private SwitchMaterial switchAppLock;
    private ActivityResultLauncher<Intent> setPinLauncher;
    private ActivityResultLauncher<String[]> restoreLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sessionManager = new SessionManager(this);
        // Without a session the screen closes before any launcher or listener is set up; the
        // return keeps the rest of onCreate from running.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }

        // Launchers are registered in onCreate because AndroidX requires registration before the
        // activity is started. The lock switch ends up on only when AppLockActivity returns
        // RESULT_OK, and a cancel leaves it off. switchAppLock is assigned further down, which
        // works because the callback runs only when a result arrives.
        setPinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> switchAppLock.setChecked(result.getResultCode() == RESULT_OK));
        restoreLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                this::restoreBackup);

        String name = sessionManager.getUserName();
        TextView tvAvatar = findViewById(R.id.tv_settings_avatar);
        // The avatar shows the first letter of the name in upper case, so a name starting with m
        // shows M; an empty name leaves the avatar blank instead of throwing.
        tvAvatar.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        ((TextView) findViewById(R.id.tv_settings_name)).setText(name);
        ((TextView) findViewById(R.id.tv_settings_email)).setText(sessionManager.getUserEmail());

        switchAppLock = findViewById(R.id.switch_app_lock);
        switchAppLock.setChecked(sessionManager.isAppLockEnabled());
        // Only a user's tap starts the PIN screen; setChecked from the result does not.
        switchAppLock.setOnClickListener(v -> {
            if (switchAppLock.isChecked()) {
                // The switch goes back off while the PIN screen is open, so it reads as enabled
                // only once the result callback confirms a saved PIN.
                switchAppLock.setChecked(false);
                Intent intent = new Intent(this, AppLockActivity.class);
                intent.putExtra(AppLockActivity.EXTRA_MODE, AppLockActivity.MODE_SET);
                setPinLauncher.launch(intent);
            } else {
                // Turning the lock off only clears the stored flag and asks for no PIN.
                sessionManager.setAppLockEnabled(false);
            }
        });

        SwitchMaterial switchBiometric = findViewById(R.id.switch_biometric);
        switchBiometric.setChecked(sessionManager.isBiometricEnabled());
        // The listener is attached after the initial setChecked, so loading the stored state does
        // not write it back.
        switchBiometric.setOnCheckedChangeListener((button, checked) ->
                sessionManager.setBiometricEnabled(checked));

        SwitchMaterial switchDarkTheme = findViewById(R.id.switch_dark_theme);
        switchDarkTheme.setChecked(sessionManager.isDarkTheme());
        switchDarkTheme.setOnCheckedChangeListener((button, checked) -> {
            sessionManager.setDarkTheme(checked);
            // The night mode applies app-wide at once, and AppCompat may recreate running
            // activities to show it; the stored flag keeps the choice for later launches.
            AppCompatDelegate.setDefaultNightMode(checked
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });

        findViewById(R.id.tv_settings_backup).setOnClickListener(v -> backup());
        findViewById(R.id.tv_settings_restore).setOnClickListener(v ->
                restoreLauncher.launch(new String[]{"application/json"}));
        findViewById(R.id.tv_settings_clear_data).setOnClickListener(v -> confirmClearData());
        findViewById(R.id.tv_settings_privacy).setOnClickListener(v ->
                showInfo(R.string.privacy_title, R.string.privacy_content));
        findViewById(R.id.tv_settings_about).setOnClickListener(v ->
                showInfo(R.string.about_title, R.string.about_description));
        findViewById(R.id.btn_logout).setOnClickListener(v -> confirmLogout());

        setupBottomNavigation();
    }

    private void backup() {
        // Both callbacks post to the UI thread, so the share sheet and the Toast are always shown
        // from there whatever thread BackupUtils calls them on.
        BackupUtils.exportBackup(this, sessionManager.getUserId(), new BackupUtils.BackupCallback() {
            @Override
            public void onSuccess(File backupFile) {
                runOnUiThread(() -> BackupUtils.shareBackupFile(SettingsActivity.this, backupFile));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(SettingsActivity.this,
                        getString(R.string.backup_failed) + ": " + error, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void restoreBackup(Uri uri) {
        // A null uri means the picker was closed without a choice.
        if (uri == null) return;
        // Restored data goes to the current userId; the toast reports the counts passed to
        // onSuccess, for example 12 transactions and 3 budgets.
        BackupUtils.restoreBackup(this, sessionManager.getUserId(), uri, new BackupUtils.RestoreCallback() {
            @Override
            public void onSuccess(int totalTransactions, int totalBudgets) {
                runOnUiThread(() -> Toast.makeText(SettingsActivity.this, "Restored "
                        + totalTransactions + " transactions and " + totalBudgets + " budgets",
                        Toast.LENGTH_LONG).show());
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(SettingsActivity.this,
                        getString(R.string.restore_failed) + ": " + error, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void confirmClearData() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.clear_data_title)
                .setMessage(R.string.clear_data_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // userId and the database are fetched on the UI thread, then both deletes run
                    // on the executor.
                    int userId = sessionManager.getUserId();
                    AppDatabase db = AppDatabase.getDatabase(this);
                    AppDatabase.databaseWriteExecutor.execute(() -> {
                        // Only this user's transactions and budgets are removed; categories, the
                        // session and the account itself stay.
                        db.transactionDao().deleteAllForUser(userId);
                        db.budgetDao().deleteAllForUser(userId);
                        runOnUiThread(() ->
                                Toast.makeText(this, R.string.data_cleared, Toast.LENGTH_SHORT).show());
                    });
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showInfo(int title, int message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void confirmLogout() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout, (dialog, which) -> {
                    // The session is cleared before LoginActivity opens, and the task flags drop
                    // every screen behind it so Back cannot reach logged-in pages.
                    sessionManager.logout();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void setupBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // The current tab is selected before the listener is attached, so this does not start a
        // navigation.
        bottomNavigation.setSelectedItemId(R.id.nav_settings);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // Reselecting Settings does nothing. Any other known tab starts its activity without
            // animation and finishes this one, keeping one tab screen on the stack. An unknown id
            // returns false, so the selection is not shown.
            if (id == R.id.nav_settings) return true;
            Class<?> target = id == R.id.nav_home ? MainActivity.class
                    : id == R.id.nav_transactions ? TransactionsActivity.class
                    : id == R.id.nav_budget ? BudgetActivity.class
                    : id == R.id.nav_reports ? ReportsActivity.class : null;
            if (target == null) return false;
            startActivity(new Intent(this, target));
            overridePendingTransition(0, 0);
            finish();
            return true;
        });
    }
}
