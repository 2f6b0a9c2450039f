/*
 * Copies one user's transactions and budgets to and from a JSON document. exportBackup and
 * restoreBackup both run on AppDatabase.databaseWriteExecutor, and they call their callbacks from
 * that background thread, so callers must switch to the main thread before touching views. Export
 * writes an indented file under the cache's backups folder, which shareBackupFile then offers to
 * other apps through a FileProvider URI. Restore reads a document from a content URI and inserts
 * each entry with id 0 under the userId it is given. Record ids are neither exported nor read
 * back.
 */
package com.example.moneymanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Budget;
import com.example.moneymanager.models.Transaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupUtils {

    /**
     * Both methods are invoked on the executor thread, not the main thread.
     */
    public interface BackupCallback {
        void onSuccess(File backupFile);
        void onError(String error);
    }

    /**
     * The counts are the numbers of entries inserted.
     */
    public interface RestoreCallback {
        void onSuccess(int totalTransactions, int totalBudgets);
        void onError(String error);
    }

    /**
     * Exports all database user Transactions and Budgets to a JSON file in cache storage.
     */
    public static void exportBackup(Context context, int userId, BackupCallback callback) {
        // Database queries and file I/O both run inside this task, so the calling thread returns
        // at once.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            try {
                AppDatabase db = AppDatabase.getDatabase(context);
                
                // Get all transactions from a broad date range
                List<Transaction> transactions = db.transactionDao().getTransactionsByDateRangeSync(userId, "2000-01-01", "2099-12-31");
                // Budgets are fetched without a date filter, unlike transactions, which go through
                // a fixed wide date range.
                List<Budget> budgets = db.budgetDao().getAllBudgetsSync(userId);

                JSONObject backupJson = new JSONObject();
                // Restore reads none of version, exportTime or userId; the data always goes to the
                // userId passed to restoreBackup.
                backupJson.put("version", 1);
                backupJson.put("exportTime", System.currentTimeMillis());
                backupJson.put("userId", userId);

                // Serialize transactions
                JSONArray txArray = new JSONArray();
                // Each row keeps only its content fields; the record id and the user id are left
                // out.
                for (Transaction t : transactions) {
                    JSONObject obj = new JSONObject();
                    obj.put("amount", t.getAmount());
                    obj.put("type", t.getType());
                    obj.put("categoryName", t.getCategoryName());
                    obj.put("date", t.getDate());
                    obj.put("paymentMethod", t.getPaymentMethod());
                    // org.json's put drops the key when the value is null, so a null note is
                    // simply missing and restore uses its empty default.
                    obj.put("note", t.getNote());
                    obj.put("createdAt", t.getCreatedAt());
                    txArray.put(obj);
                }
                backupJson.put("transactions", txArray);

                // Serialize budgets
                JSONArray budgetArray = new JSONArray();
                // Same layout as the transactions; restore reads these keys back with defaults for
                // any that are missing.
                for (Budget b : budgets) {
                    JSONObject obj = new JSONObject();
                    obj.put("amount", b.getAmount());
                    obj.put("categoryName", b.getCategoryName());
                    obj.put("period", b.getPeriod());
                    obj.put("startDate", b.getStartDate());
                    obj.put("endDate", b.getEndDate());
                    obj.put("createdAt", b.getCreatedAt());
                    budgetArray.put(obj);
                }
                backupJson.put("budgets", budgetArray);

                // Write file to the cache dir
                File backupDir = new File(context.getCacheDir(), "backups");
                // If the folder cannot be created, the FileOutputStream below throws and the error
                // reaches onError.
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }
                // The millisecond timestamp gives each export its own name unless two exports
                // start in the same millisecond.
                File file = new File(backupDir, "MoneyManager_Backup_" + System.currentTimeMillis() + ".json");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(backupJson.toString(2).getBytes()); // format with 2-space indent
                }

                // Success is reported only after the try-with-resources has closed the stream, so
                // the file is complete.
                callback.onSuccess(file);
            } catch (Exception e) {
                // getMessage can be null, so onError may receive null.
                callback.onError(e.getMessage());
            }
        });
    }

    /**
     * Reads a backup JSON file from the URI, parses its content,
     * and inserts the parsed transactions and budgets.
     */
    public static void restoreBackup(Context context, int userId, Uri uri, RestoreCallback callback) {
        AppDatabase.databaseWriteExecutor.execute(() -> {
            try {
                // openInputStream accepts content and file URIs, such as one returned by a
                // document picker.
                InputStream is = context.getContentResolver().openInputStream(uri);
                if (is == null) {
                    callback.onError("Could not read backup file");
                    return;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line breaks. Joining lines without them does not change the
                // JSON, because whitespace between tokens is optional and string values cannot
                // contain raw line breaks.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                // Malformed JSON throws here, before anything is inserted, and the error goes to
                // onError.
                JSONObject backupJson = new JSONObject(sb.toString());
                AppDatabase db = AppDatabase.getDatabase(context);

                int txCount = 0;
                // optJSONArray returns null when the key is missing or is not an array, so that
                // section restores zero entries.
                JSONArray txArray = backupJson.optJSONArray("transactions");
                if (txArray != null) {
                    for (int i = 0; i < txArray.length(); i++) {
                        // getJSONObject throws if an entry is not an object. The inserts are not
                        // wrapped in a database transaction, so entries already inserted stay in
                        // place and onError is called.
                        JSONObject obj = txArray.getJSONObject(i);
                        // A missing field gets a fallback: Other, EXPENSE, 0.0, today's yyyy-MM-dd
                        // date, Cash and an empty note.
                        String category = obj.optString("categoryName", "Other");
                        String type = obj.optString("type", "EXPENSE");
                        double amount = obj.optDouble("amount", 0.0);
                        String date = obj.optString("date", DateUtils.getTodayStorage());
                        String paymentMethod = obj.optString("paymentMethod", "Cash");
                        String note = obj.optString("note", "");
                        String createdAt = obj.optString("createdAt", DateUtils.getTodayStorage());

                        // Insert as a new record with id 0
                        Transaction t = new Transaction(userId, 0, amount, type, date, paymentMethod, note, category, createdAt);
                        // Rows are inserted one by one, in file order.
                        db.transactionDao().insert(t);
                        txCount++;
                    }
                }

                int budgetCount = 0;
                JSONArray budgetArray = backupJson.optJSONArray("budgets");
                if (budgetArray != null) {
                    for (int i = 0; i < budgetArray.length(); i++) {
                        JSONObject obj = budgetArray.getJSONObject(i);
                        String category = obj.optString("categoryName", "Other");
                        double amount = obj.optDouble("amount", 0.0);
                        String period = obj.optString("period", "Monthly");
                        // A budget without dates defaults to the current calendar month, with the
                        // other fields falling back to Other, 0.0, Monthly and today.
                        String startDate = obj.optString("startDate", DateUtils.getStartOfMonth());
                        String endDate = obj.optString("endDate", DateUtils.getEndOfMonth());
                        String createdAt = obj.optString("createdAt", DateUtils.getTodayStorage());

                        Budget b = new Budget(userId, 0, amount, period, category, startDate, endDate, createdAt);
                        db.budgetDao().insert(b);
                        budgetCount++;
                    }
                }

                // The counts include entries that were filled entirely from defaults.
                callback.onSuccess(txCount, budgetCount);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }

    /**
     * Shares the backup JSON file via an Android share intent.
     */
    public static void shareBackupFile(Context context, File backupFile) {
        // The authority is the package name plus .provider. FileProvider throws
        // IllegalArgumentException unless a provider with that authority shares the cache backups
        // folder.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", backupFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/json");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The grant lets the receiving app open the content URI without any storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Share Money Manager Backup"));
    }
}
