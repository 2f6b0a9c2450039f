/*
 * Turns an incoming SMS into a saved transaction for the logged-in user. It drops any broadcast
 * that is not an SMS-received action, and it drops the message when no user session or positive
 * user id exists. It joins the message parts into one body and passes the sender and body to
 * BankSmsParser. Only a non-null parse result is written, on AppDatabase's write executor, so the
 * database work runs after onReceive has already returned. The transaction gets the user's "Other"
 * category of the parsed type, else the first category of that type, else the defaults.
 */
package com.example.moneymanager.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.database.CategoryDao;
import com.example.moneymanager.database.TransactionDao;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * SMS broadcast receiver that turns bank alert messages into transactions.
 *
 * Only processes SMS if a user is currently logged in.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts that reach this receiver, and a null intent, return before any session
        // or database work.
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }

        // ── SECURITY: Only process SMS when a user is logged in ──
        SessionManager sessionManager = new SessionManager(context);
        // The session is read on every broadcast, so a message that arrives while logged out is
        // never saved later, even after a login.
        if (!sessionManager.isLoggedIn()) {
            Log.d(TAG, "SMS received, but no user is currently logged in. Skipping.");
            return;
        }

        int userId = sessionManager.getUserId();
        // A stored id of zero or below is treated like no user, so no row is written under an
        // invalid owner.
        if (userId <= 0) return;

        // ── Parse the SMS message(s) ─────────────────────────────
        SmsMessage[] messages = extractSmsMessages(intent);
        // A null or empty array from the platform helper ends processing.
        if (messages == null || messages.length == 0) return;

        // Reconstruct full message body (multi-part SMS handling)
        StringBuilder bodyBuilder = new StringBuilder();
        // The sender is taken from the first non-null part only, and later parts are assumed to
        // come from the same sender.
        String originatingAddress = null;
        for (SmsMessage msg : messages) {
            if (msg == null) continue;
            if (originatingAddress == null) {
                originatingAddress = msg.getDisplayOriginatingAddress();
            }
            // Parts are appended in array order with no separator, so a long alert split in two
            // comes back as one continuous body.
            bodyBuilder.append(msg.getDisplayMessageBody());
        }
        String messageBody = bodyBuilder.toString();

        // If every part was null or empty, there is nothing to parse.
        if (messageBody.isEmpty()) return;

        // ── Parse the message for bank transaction data ──────────
        BankSmsParser.ParsedTransaction parsed = BankSmsParser.parse(originatingAddress, messageBody);

        // A null result means the parser did not recognise a bank alert, and the message is
        // ignored with only a debug log.
        if (parsed == null) {
            Log.d(TAG, "Received SMS is not a recognized bank transaction alert.");
            return; // Discard silently
        }

        // ── Insert into database in background ───────────────────
        insertTransactionAsync(context.getApplicationContext(), userId, parsed);
    }

    /**
     * Wraps the platform call that builds SmsMessage objects from the intent's PDUs, one object
     * for each part of a multi-part message.
     */
    private SmsMessage[] extractSmsMessages(Intent intent) {
        return Telephony.Sms.Intents.getMessagesFromIntent(intent);
    }

    /**
     * Insert the parsed transaction into the database on a background thread.
     * Uses the "Other" category, falling back to the first category of the same type.
     */
    private void insertTransactionAsync(Context appContext, int userId, BankSmsParser.ParsedTransaction parsed) {
        // The lambda captures the application context, not the receiver's context, so it stays
        // valid after onReceive returns.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getDatabase(appContext);
                CategoryDao categoryDao = db.categoryDao();
                TransactionDao transactionDao = db.transactionDao();

                // Default category assignment rule (use "Other")
                int categoryId = 1;
                // These defaults (id 1, name "Other") stay in place only when both lookups below
                // find nothing for this user and type.
                String categoryName = "Other";

                // The lookup is scoped to the parsed type and the user, so an income alert never
                // gets an expense category of the same name.
                Category otherCat = categoryDao.getCategoryByNameSync("Other", parsed.getType(), userId);
                if (otherCat != null) {
                    categoryId = otherCat.getCategoryId();
                    categoryName = otherCat.getName();
                } else {
                    // fallback to any first existing category matching type
                    List<Category> cats = categoryDao.getCategoriesByTypeSync(userId, parsed.getType());
                    // The fallback takes index 0 of the list as the DAO returns it, so its
                    // ordering decides which category is used.
                    if (cats != null && !cats.isEmpty()) {
                        categoryId = cats.get(0).getCategoryId();
                        categoryName = cats.get(0).getName();
                    }
                }

                // The transaction date comes from DateUtils' storage format, while createdAt is
                // the local time at insert, formatted to the second in 24-hour time.
                String today = DateUtils.getTodayStorage();
                String createdAt = LocalDateTime.now().format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                // The fixed label "SMS / Bank Alert" is passed with the parsed amount, type and
                // description, and categoryName is stored alongside categoryId.
                Transaction transaction = new Transaction(
                        userId,
                        categoryId,
                        parsed.getAmount(),
                        parsed.getType(),
                        today,
                        "SMS / Bank Alert",
                        parsed.getDescription(),
                        categoryName,
                        createdAt
                );

                // insert returns the new row id, which is used here only for the log line.
                long id = transactionDao.insert(transaction);
                Log.i(TAG, "Successfully auto-saved SMS transaction ID: " + id + " | " + parsed.getType() + " | Amount: " + parsed.getAmount());

            } catch (Exception e) {
                // Any failure in lookup or insert is logged and dropped, with no retry, and the
                // SMS is not saved.
                Log.e(TAG, "Failed to insert SMS transaction into database", e);
            }
        });
    }
}
