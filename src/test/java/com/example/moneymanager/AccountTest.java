/*
 * Exercises the account flows through the real screens. A launch without a session ends on the
 * login screen, and registration logs in and seeds default categories. The register and login
 * screens report field errors, and logout from settings ends the session. Checks that depend on
 * database work go through await, while validation errors set during the click itself are asserted
 * at once.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.moneymanager.activities.LoginActivity;
import com.example.moneymanager.activities.MainActivity;
import com.example.moneymanager.activities.SettingsActivity;
import com.example.moneymanager.models.Category;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.util.List;

public class AccountTest extends AppTest {

    @Test
    public void newUserIsSentFromLauncherToLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = StartApp.launch(launch);
        assertTrue(main instanceof MainActivity);
        // With no session, MainActivity finishes itself and starts LoginActivity, which the shadow
        // records as the next started activity.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerLogsInWithDefaultCategoriesAndOpensDashboard() throws Exception {
        int userId = register("asha@example.com", "secret1");
        assertTrue(userId > 0);
        assertEquals("Asha Rao", session().getUserName());
        // Sync DAO queries run on the app's database executor through onDb.
        List<Category> expense = onDb(() -> db().categoryDao().getCategoriesByTypeSync(userId, "EXPENSE"));
        List<Category> income = onDb(() -> db().categoryDao().getCategoriesByTypeSync(userId, "INCOME"));
        // A new user gets 8 expense and 5 income categories.
        assertEquals(8, expense.size());
        assertEquals(5, income.size());
    }

    @Test
    public void registerRefusesTakenEmailAndMismatchedPasswords() {
        register("asha@example.com", "secret1");
        // The second registration must start without a session, so the first one is ended.
        session().logout();
        Activity screen = StartApp.launch(new Intent(app, com.example.moneymanager.activities.RegisterActivity.class));
        type(screen, R.id.et_name, "Other");
        type(screen, R.id.et_email, "asha@example.com");
        type(screen, R.id.et_password, "secret1");
        type(screen, R.id.et_confirm_password, "secret2");
        screen.findViewById(R.id.btn_register).performClick();
        // The password mismatch is set during the click itself, so it is checked without waiting.
        assertTrue(error(screen, R.id.til_confirm_password) != null);

        type(screen, R.id.et_confirm_password, "secret1");
        screen.findViewById(R.id.btn_register).performClick();
        TextInputLayout tilEmail = screen.findViewById(R.id.til_email);
        // The taken email is only found after background work, so the test waits for the error.
        await(() -> tilEmail.getError() != null);
        assertEquals(app.getString(R.string.error_email_exists), tilEmail.getError().toString());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void loginChecksFieldsAndPassword() {
        register("asha@example.com", "secret1");
        session().logout();
        Activity login = StartApp.launch(new Intent(app, LoginActivity.class));

        login.findViewById(R.id.btn_login).performClick();
        // With both fields empty, the email field is the one flagged.
        assertTrue(error(login, R.id.til_email) != null);

        type(login, R.id.et_email, "asha@example.com");
        type(login, R.id.et_password, "wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> error(login, R.id.til_password) != null);
        assertEquals(app.getString(R.string.invalid_credentials), error(login, R.id.til_password));
        // A wrong password leaves the login screen open and stores no session.
        assertFalse(login.isFinishing());
        assertFalse(session().isLoggedIn());

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> session().isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsEndsSessionAndOpensLogin() {
        register("asha@example.com", "secret1");
        Activity settings = StartApp.launch(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout goes through a confirmation dialog, whose positive button is pressed here.
        confirmDialog();
        assertFalse(session().isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static String error(Activity activity, int tilId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(tilId)).getError();
        // Returns null when the field shows no error, so callers can test for null or compare
        // strings.
        return error != null ? error.toString() : null;
    }
}
