/*
 * Signs in an existing account. onCreate wires the login button and the link to RegisterActivity.
 * login checks the trimmed email and password on the UI thread, then looks the user up and
 * compares password hashes on the database executor before returning to the UI thread. A match
 * stores the session through SessionManager and calls openDashboard, which RegisterActivity also
 * uses after sign-up.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.User;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.utils.ValidationUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Logs a registered user in by email and password. The user is looked up on the database
 * executor; on a match the session is created and the dashboard opens, else the password field
 * shows invalid_credentials.
 */
public class LoginActivity extends AppCompatActivity {

    private TextInputLayout tilEmail, tilPassword;
    private TextInputEditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tilEmail = findViewById(R.id.til_email);
        tilPassword = findViewById(R.id.til_password);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        MaterialButton btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> login());
        findViewById(R.id.tv_register).setOnClickListener(v ->
                startActivity(new Intent(this, RegisterActivity.class)));
    }

    private void login() {
        String email = etEmail.getText() != null ? etEmail.getText().toString().trim() : "";
        // Trimmed like the password that RegisterActivity hashed.
        String password = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";
        String emailError = ValidationUtils.validateEmail(email);
        // Only an empty password gets a message here; any non-empty password goes straight to the
        // lookup, so registration's password rules are not checked again at login.
        String passwordError = password.isEmpty() ? ValidationUtils.validatePassword(password) : null;
        tilEmail.setError(emailError);
        tilPassword.setError(passwordError);
        // A validator result of null means the field is fine, and passing null to setError also
        // clears an earlier message.
        if (emailError != null || passwordError != null) return;

        AppDatabase.databaseWriteExecutor.execute(() -> {
            User user = AppDatabase.getDatabase(this).userDao().getUserByEmail(email);
            // ok is true only when the email exists and the stored hash equals the hash of the
            // typed password; an unknown email and a wrong password get the same message.
            boolean ok = user != null && user.getPasswordHash().equals(SessionManager.hash(password));
            // Views are touched only on the UI thread, so the result is posted back there; user is
            // non-null whenever ok is true.
            runOnUiThread(() -> {
                if (!ok) {
                    tilPassword.setError(getString(R.string.invalid_credentials));
                    return;
                }
                new SessionManager(this).createLoginSession(user.getUserId(), user.getName(), user.getEmail());
                openDashboard(this);
            });
        });
    }

    /** Opens the dashboard as the only screen of the task. */
    static void openDashboard(AppCompatActivity from) {
        Intent intent = new Intent(from, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the login and register screens from the back
        // stack, so Back from the dashboard leaves the app instead of coming here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
        from.finish();
    }
}
