package com.example.moneymanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.moneymanager.activities.RegisterActivity;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.SessionManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a fresh database per test, waiting for background work, UI input. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        onDb(() -> null);
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
        // Screens of earlier tests stay registered with AppCompat, which would recreate them on a
        // theme change.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // FileProvider keeps each test's own cache folder as the root it shares.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Runs database work on the app's executor, as the app does, and returns its result. */
    protected static <T> T onDb(Callable<T> work) throws Exception {
        return AppDatabase.databaseWriteExecutor.submit(work).get();
    }

    protected AppDatabase db() {
        return AppDatabase.getDatabase(app);
    }

    protected SessionManager session() {
        return new SessionManager(app);
    }

    /** Registers through the register screen, which logs the new user in. */
    protected int register(String email, String password) {
        Activity screen = StartApp.launch(new Intent(app, RegisterActivity.class));
        type(screen, R.id.et_name, "Asha Rao");
        type(screen, R.id.et_email, email);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_confirm_password, password);
        screen.findViewById(R.id.btn_register).performClick();
        await(() -> session().isLoggedIn());
        shadowOf(app).clearNextStartedActivities();
        return session().getUserId();
    }

    protected long addTransaction(int userId, String type, double amount, String category, String date,
                                  String note) throws Exception {
        return onDb(() -> {
            Category known = db().categoryDao().getCategoryByNameSync(category, type, userId);
            return db().transactionDao().insert(new Transaction(userId,
                    known != null ? known.getCategoryId() : 0, amount, type, date, "Cash", note, category,
                    date + " 10:00:00"));
        });
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started that is of the given class. */
    protected static Intent started(Activity activity, Class<?> screen) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Lays the list out and returns the row view at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
