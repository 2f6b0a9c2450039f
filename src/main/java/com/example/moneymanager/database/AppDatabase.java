/*
 * Keeps one Room database for the process, built lazily on the first getDatabase call and reused
 * afterwards, and hands out the four DAOs from it. The static four-thread pool is where the
 * repositories queue their writes and blocking reads.
 */
package com.example.moneymanager.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.moneymanager.models.Budget;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.models.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Room database, one instance per process. Writes and the synchronous reads run on
 * databaseWriteExecutor, never on the main thread.
 */
@Database(entities = {User.class, Transaction.class, Category.class, Budget.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile, so a thread that sees a non-null reference outside the lock also sees a fully
    // built database.
    private static volatile AppDatabase INSTANCE;

    // Four threads, so up to four queued tasks can run at once, and tasks submitted in order are
    // not guaranteed to finish in that order.
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(4);

    public abstract UserDao userDao();
    public abstract TransactionDao transactionDao();
    public abstract CategoryDao categoryDao();
    public abstract BudgetDao budgetDao();

    public static AppDatabase getDatabase(Context context) {
        // Double-checked locking: the outer check skips the lock once the database is built, and
        // the inner check stops two threads that both saw null from building two instances.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Passing the application context means the database never holds on to an
                    // activity or other short-lived context.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "money_manager.db").build();
                }
            }
        }
        return INSTANCE;
    }
}
