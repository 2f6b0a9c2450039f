/*
 * Stores the session and the lock settings in one private SharedPreferences file. Login writes the
 * four session keys in one edit, and logout clears the session and lock keys in one edit. Getters
 * return defaults (false, -1, empty text) when a key is absent. savePin stores only a hash, and
 * checkPin hashes its input the same way before comparing.
 */
package com.example.moneymanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user and the app lock settings, kept in private shared preferences. Logging out
 * ends the session; the dark theme choice belongs to the device and stays.
 */
public class SessionManager {

    private static final String PREF_NAME = "MoneyManagerSession";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_APP_LOCK = "app_lock_enabled";
    private static final String KEY_PIN = "app_lock_pin";
    private static final String KEY_BIOMETRIC = "biometric_enabled";
    private static final String KEY_DARK_THEME = "dark_theme";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(int userId, String name, String email) {
        // apply updates memory at once and writes to disk later, so isLoggedIn returns true right
        // after this call.
        prefs.edit().putBoolean(KEY_LOGGED_IN, true).putInt(KEY_USER_ID, userId)
                .putString(KEY_USER_NAME, name).putString(KEY_USER_EMAIL, email).apply();
    }

    public boolean isLoggedIn() { return prefs.getBoolean(KEY_LOGGED_IN, false); }
    /**
     * -1 stands for no stored user.
     */
    public int getUserId() { return prefs.getInt(KEY_USER_ID, -1); }
    public String getUserName() { return prefs.getString(KEY_USER_NAME, ""); }
    public String getUserEmail() { return prefs.getString(KEY_USER_EMAIL, ""); }

    /** Ends the session together with the app lock and PIN that belonged to it. */
    public void logout() {
        prefs.edit().remove(KEY_LOGGED_IN).remove(KEY_USER_ID).remove(KEY_USER_NAME).remove(KEY_USER_EMAIL)
                .remove(KEY_APP_LOCK).remove(KEY_PIN).remove(KEY_BIOMETRIC).apply();
    }

    public boolean isAppLockEnabled() { return prefs.getBoolean(KEY_APP_LOCK, false); }
    public void setAppLockEnabled(boolean enabled) { prefs.edit().putBoolean(KEY_APP_LOCK, enabled).apply(); }

    /** The PIN is kept as a SHA-256 hash. */
    public void savePin(String pin) { prefs.edit().putString(KEY_PIN, hash(pin)).apply(); }
    /**
     * With no PIN saved, getString returns null and equals fails, so every PIN is rejected.
     */
    public boolean checkPin(String pin) { return hash(pin).equals(prefs.getString(KEY_PIN, null)); }

    public boolean isBiometricEnabled() { return prefs.getBoolean(KEY_BIOMETRIC, false); }
    public void setBiometricEnabled(boolean enabled) { prefs.edit().putBoolean(KEY_BIOMETRIC, enabled).apply(); }

    public boolean isDarkTheme() { return prefs.getBoolean(KEY_DARK_THEME, false); }
    public void setDarkTheme(boolean dark) { prefs.edit().putBoolean(KEY_DARK_THEME, dark).apply(); }

    /** Hex SHA-256 of the text, for passwords and PINs. */
    public static String hash(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02x prints each byte as two hex digits and treats negative bytes as unsigned, so -1
            // gives 'ff'; the 32 digest bytes make 64 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
