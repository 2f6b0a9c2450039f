/*
 * Registers a new account. register reads each field trimmed, runs all four validators and shows
 * every message at once. It then inserts, on the database executor and in one transaction, the
 * user with a hashed password and that user's default income and expense categories. A constraint
 * failure is shown as a taken email; success shows a toast, creates the login session and opens
 * the dashboard through LoginActivity.openDashboard.
 */
package com.example.moneymanager.activities;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.User;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.utils.ValidationUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an account. Each field is checked with ValidationUtils and its message shown on the
 * field; a taken email is refused. The new user gets the default categories of both types, is
 * logged in and sees the dashboard.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Default category names created for every new user; "Other" is in both lists and so becomes
     * two categories, one per type.
     */
    private static final String[] DEFAULT_INCOME = {"Salary", "Business", "Investment", "Gift", "Other"};
    private static final String[] DEFAULT_EXPENSE = {"Food", "Transport", "Shopping", "Bills", "Health",
            "Entertainment", "Education", "Other"};

    private TextInputLayout tilName, tilEmail, tilPassword, tilConfirmPassword;
    private TextInputEditText etName, etEmail, etPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        tilName = findViewById(R.id.til_name);
        tilEmail = findViewById(R.id.til_email);
        tilPassword = findViewById(R.id.til_password);
        tilConfirmPassword = findViewById(R.id.til_confirm_password);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_register).setOnClickListener(v -> register());
        // Closing this screen returns to whatever started it, which is LoginActivity when opened
        // from its register link.
        findViewById(R.id.tv_login).setOnClickListener(v -> finish());
    }

    /**
     * Null editor text counts as an empty string, so the validators always get a non-null trimmed
     * value.
     */
    private static String text(TextInputEditText field) {
        return field.getText() != null ? field.getText().toString().trim() : "";
    }

    private void register() {
        String name = text(etName), email = text(etEmail), password = text(etPassword),
                confirm = text(etConfirmPassword);
        String[] errors = {ValidationUtils.validateName(name), ValidationUtils.validateEmail(email),
                ValidationUtils.validatePassword(password), ValidationUtils.validateConfirmPassword(password, confirm)};
        TextInputLayout[] fields = {tilName, tilEmail, tilPassword, tilConfirmPassword};
        boolean valid = true;
        // errors and fields line up by index, so both arrays must keep the same order.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setError(errors[i]);
            // Using &= instead of an early return lets every field show or clear its own message
            // in the same pass.
            valid &= errors[i] == null;
        }
        if (!valid) return;

        AppDatabase.databaseWriteExecutor.execute(() -> {
            AppDatabase db = AppDatabase.getDatabase(this);
            int userId;
            try {
                // The user row and its categories commit together; if any insert throws, the
                // transaction is rolled back and no half-created account remains.
                userId = db.runInTransaction(() -> {
                    // The row id returned by the insert becomes the new userId and the owner of
                    // each default category.
                    int id = (int) db.userDao().insert(new User(name, email, SessionManager.hash(password),
                            DateUtils.getTodayStorage()));
                    List<Category> defaults = new ArrayList<>();
                    for (String c : DEFAULT_INCOME) defaults.add(new Category(c, "INCOME", id, true));
                    for (String c : DEFAULT_EXPENSE) defaults.add(new Category(c, "EXPENSE", id, true));
                    db.categoryDao().insertAll(defaults);
                    return id;
                });
            } catch (SQLiteConstraintException e) {
                runOnUiThread(() -> tilEmail.setError(getString(R.string.error_email_exists)));
                return;
            }
            runOnUiThread(() -> {
                Toast.makeText(this, R.string.account_created, Toast.LENGTH_SHORT).show();
                new SessionManager(this).createLoginSession(userId, name, email);
                LoginActivity.openDashboard(this);
            });
        });
    }
}
