/*
 * Shows a PIN screen that either registers a new PIN or unlocks the app, depending on the mode
 * extra read in onCreate. In set mode, handleSetPin takes the PIN twice and keeps the first entry
 * in tempFirstPin until the second matches, then stores it through SessionManager. In unlock mode,
 * handleUnlockPin checks the typed PIN through SessionManager. When biometrics are enabled there,
 * a BiometricPrompt also opens at once, and both paths end in onUnlockSuccess. Back is honoured
 * only in set mode; in unlock mode it sends the task to the background.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.example.moneymanager.R;
import com.example.moneymanager.utils.SessionManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.Executor;

/**
 * App Lock Screen.
 * Supports PIN authentication and biometric (fingerprint/face).
 */
public class AppLockActivity extends AppCompatActivity {

    /**
     * Callers put MODE_SET or MODE_UNLOCK under this key. setupMode compares only against
     * MODE_SET, so any other value, like a missing one, gives the unlock screen.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String MODE_SET = "SET";
    public static final String MODE_UNLOCK = "UNLOCK";

    private TextView tvTitle, tvSubtitle;
    private TextInputLayout tilPin;
    private TextInputEditText etPin;
    private MaterialButton btnBiometric, btnSubmit;

    private SessionManager sessionManager;
    private String currentMode = MODE_UNLOCK;
    private String tempFirstPin = null; // for PIN set confirmation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        sessionManager = new SessionManager(this);

        Intent intent = getIntent();
        String mode = intent.getStringExtra(EXTRA_MODE);
        if (mode != null) {
            currentMode = mode;
        }

        initViews();
        setupMode();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_lock_title);
        tvSubtitle = findViewById(R.id.tv_lock_subtitle);
        tilPin = findViewById(R.id.til_pin);
        etPin = findViewById(R.id.et_pin);
        btnBiometric = findViewById(R.id.btn_biometric);
        btnSubmit = findViewById(R.id.btn_submit_pin);
    }

    private void setupMode() {
        if (MODE_SET.equals(currentMode)) {
            // Setting up a new PIN
            tvTitle.setText(R.string.set_pin);
            tvSubtitle.setText("Enter a 4-digit PIN for security");
            btnBiometric.setVisibility(View.GONE);
            btnSubmit.setOnClickListener(v -> handleSetPin());
        } else {
            // Unlocking the app
            tvTitle.setText(R.string.enter_pin);
            tvSubtitle.setText("Enter your security PIN to unlock");

            // Show biometric option if enabled
            if (sessionManager.isBiometricEnabled()) {
                btnBiometric.setVisibility(View.VISIBLE);
                btnBiometric.setOnClickListener(v -> showBiometricPrompt());
                // Auto-trigger biometric on launch
                showBiometricPrompt();
            } else {
                btnBiometric.setVisibility(View.GONE);
            }

            // The submit button is wired in both branches, so PIN entry stays available whether or
            // not biometrics are enabled or succeed.
            btnSubmit.setOnClickListener(v -> handleUnlockPin());
        }
    }

    /** Handle Set PIN flow — first entry, then confirmation */
    private void handleSetPin() {
        tilPin.setError(null);
        // getText can return null, so an empty string is used instead; trim drops surrounding
        // spaces before the length check, so " 1234 " is accepted as "1234".
        String pin = etPin.getText() != null ? etPin.getText().toString().trim() : "";

        if (pin.length() < 4) {
            tilPin.setError("PIN must be at least 4 digits");
            return;
        }

        // A null tempFirstPin means this is the first entry, and once it is stored the next submit
        // counts as the confirmation. On a mismatch tempFirstPin is kept, so the user retries the
        // confirmation against the same first PIN rather than starting over.
        if (tempFirstPin == null) {
            // First entry
            tempFirstPin = pin;
            etPin.setText("");
            tvTitle.setText(R.string.confirm_pin);
            tvSubtitle.setText("Re-enter your PIN to confirm");
        } else {
            // Confirmation
            if (pin.equals(tempFirstPin)) {
                // PIN matches — save it
                sessionManager.setAppLockEnabled(true);
                sessionManager.savePin(pin);
                Toast.makeText(this, R.string.pin_set_success, Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the launching screen the PIN was saved; leaving by back instead
                // gives the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            } else {
                tilPin.setError(getString(R.string.pin_mismatch));
                etPin.setText("");
            }
        }
    }

    /** Handle PIN unlock flow */
    private void handleUnlockPin() {
        tilPin.setError(null);
        String pin = etPin.getText() != null ? etPin.getText().toString().trim() : "";

        if (pin.isEmpty()) {
            tilPin.setError(getString(R.string.enter_pin));
            return;
        }

        // The comparison with the stored PIN happens inside SessionManager; a wrong PIN clears the
        // field so the next attempt starts empty.
        if (sessionManager.checkPin(pin)) {
            onUnlockSuccess();
        } else {
            tilPin.setError(getString(R.string.pin_incorrect));
            etPin.setText("");
        }
    }

    /** Show biometric authentication prompt */
    private void showBiometricPrompt() {
        // This executor delivers callbacks on the main thread, so onUnlockSuccess can work with
        // the activity directly. A new prompt object is built on every call, whether from the
        // auto-trigger or from the button.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(
                            @NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        onUnlockSuccess();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // If user cancels, they can still use PIN
                    }

                    // Called when a biometric is read but not recognised; the prompt itself stays
                    // open for another try, so nothing is done here.
                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }
                });

        // BiometricPrompt needs negative button text when device-credential fallback is not
        // allowed, and build() throws without it; pressing that button ends in
        // onAuthenticationError.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setNegativeButtonText(getString(R.string.biometric_cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /** Called when authentication succeeds */
    private void onUnlockSuccess() {
        setResult(RESULT_OK);
        // Shared by the PIN and biometric paths. If another screen of the task lies below,
        // finishing simply reveals it; if this screen is the task root, MainActivity is started
        // first so that finishing does not leave the task empty.
        if (isTaskRoot()) {
            // Nothing underneath this screen, so open MainActivity
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // In set mode, back cancels PIN setup and returns to the caller.
        if (MODE_SET.equals(currentMode)) {
            super.onBackPressed();
        } else {
            // Move to background — prevents bypassing the lock
            moveTaskToBack(true);
        }
    }
}
