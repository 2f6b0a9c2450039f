/*
 * Exercises the dashboard opened the way the launcher opens it. It checks the income, expense and
 * balance totals and a recent list of five transactions whose rows open their details. It also
 * checks the empty state for a new user, and the exit dialog once the stored open timestamps lie
 * eight days back.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.activities.MainActivity;
import com.example.moneymanager.activities.TransactionDetailsActivity;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    private Activity launchDashboard() {
        return StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void dashboardShowsTotalsAndFiveRecentTransactionsThatOpenDetails() throws Exception {
        int userId = register("asha@example.com", "secret1");
        addTransaction(userId, "INCOME", 5000, "Salary", "2026-12-01", "December pay");
        long newest = 0;
        // Five expenses of 100 on the 10th to the 14th; newest keeps the id of the 14th.
        for (int day = 10; day <= 14; day++) {
            newest = addTransaction(userId, "EXPENSE", 100, "Food", "2026-12-" + day, "Lunch " + day);
        }
        Activity main = launchDashboard();
        RecyclerView recent = main.findViewById(R.id.rv_recent_transactions);
        // The balance is 5000 - 500 = 4500; six transactions exist but the list holds five.
        await(() -> recent.getAdapter().getItemCount() == 5 && text(main, R.id.tv_balance)
                .equals(CurrencyUtils.formatCurrency(4500)));

        assertEquals(CurrencyUtils.formatCurrency(5000), text(main, R.id.tv_total_income));
        assertEquals(CurrencyUtils.formatCurrency(500), text(main, R.id.tv_total_expense));
        assertEquals(View.GONE, main.findViewById(R.id.layout_empty_state).getVisibility());
        // A fresh registration reports seven days left in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(7 days left)"));

        View first = row(recent, 0);
        // Row 0 has the latest date, so the list runs newest first.
        assertEquals("Lunch 14", ((TextView) first.findViewById(R.id.tv_note)).getText().toString());
        assertEquals(DateUtils.formatForDisplay("2026-12-14"),
                ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        first.performClick();
        Intent details = started(main, TransactionDetailsActivity.class);
        // The row's id travels as an int extra, while insert returned it as a long.
        assertEquals((int) newest, details.getIntExtra("transaction_id", -1));
    }

    @Test
    public void emptyDashboardShowsEmptyState() {
        register("asha@example.com", "secret1");
        Activity main = launchDashboard();
        await(() -> main.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rv_recent_transactions).getVisibility());
    }

    @Test
    public void expiredTrialShowsExitDialog() {
        register("asha@example.com", "secret1");
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms; the L keeps the product in long arithmetic.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // commit writes synchronously, so the values are in place before the dashboard starts.
        app.getSharedPreferences("AppExpiryPref", 0).edit()
                .putLong("first_open_timestamp", eightDaysAgo)
                .putLong("last_known_timestamp", eightDaysAgo).commit();
        Activity main = launchDashboard();
        assertTrue(main instanceof MainActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // alertTitle is the title view in AppCompat's alert dialog layout.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().contains("Trial Period Expired"));
    }
}
