/*
 * Exercises budgets through the add-budget and budget screens. Spending per category in the
 * current month fills the row's amounts and progress bar. A second budget for the same category in
 * different case is refused. An overspent budget shows its warning and can be deleted from the
 * row's options.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.activities.AddBudgetActivity;
import com.example.moneymanager.activities.BudgetActivity;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BudgetTest extends AppTest {

    /**
     * Returns without waiting, so callers await either the screen finishing (saved) or a field
     * error (refused).
     */
    private Activity saveBudget(String category, String amount) {
        Activity add = StartApp.launch(new Intent(app, AddBudgetActivity.class));
        type(add, R.id.actv_budget_category, category);
        type(add, R.id.et_budget_amount, amount);
        add.findViewById(R.id.btn_save_budget).performClick();
        return add;
    }

    @Test
    public void budgetShowsSpendingProgressAndRefusesDuplicate() throws Exception {
        int userId = register("asha@example.com", "secret1");
        Activity add = saveBudget("Food", "1000");
        await(add::isFinishing);
        addTransaction(userId, "EXPENSE", 600, "Food", DateUtils.getStartOfMonth(), "Groceries");
        // Dates on the first and last day of the month both count: 600 + 200 = 800 spent on Food.
        addTransaction(userId, "EXPENSE", 200, "Food", DateUtils.getEndOfMonth(), "Dinner");
        // This Bills expense has no budget and is left out of the total spent, which stays 800.
        addTransaction(userId, "EXPENSE", 999, "Bills", DateUtils.getStartOfMonth(), "Rent");

        Activity screen = StartApp.launch(new Intent(app, BudgetActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_budgets);
        // The wait covers both the row and the total, since either may arrive later.
        await(() -> list.getAdapter().getItemCount() == 1
                && text(screen, R.id.tv_total_budget_spent).equals(CurrencyUtils.formatCurrency(800)));
        View row = row(list, 0);
        assertEquals(CurrencyUtils.formatCurrency(800), ((TextView) row.findViewById(R.id.tv_spent_amount)).getText().toString());
        assertEquals(CurrencyUtils.formatCurrency(200), ((TextView) row.findViewById(R.id.tv_remaining_amount)).getText().toString());
        // 800 of 1000 is 80 percent.
        assertEquals(80, ((ProgressBar) row.findViewById(R.id.progress_budget)).getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.tv_budget_warning).getVisibility());
        // 1000 - 800 = 200 left.
        assertEquals(CurrencyUtils.formatCurrency(200), text(screen, R.id.tv_total_budget_remaining));

        // 'food' matches the existing 'Food', so the category check ignores case.
        Activity duplicate = saveBudget("food", "500");
        TextInputLayout tilCategory = duplicate.findViewById(R.id.til_budget_category);
        await(() -> tilCategory.getError() != null);
        assertFalse(duplicate.isFinishing());
        // The refused save added nothing.
        assertEquals(1, onDb(() -> db().budgetDao().getAllBudgetsSync(userId)).size());
    }

    @Test
    public void overspentBudgetWarnsAndCanBeDeleted() throws Exception {
        int userId = register("asha@example.com", "secret1");
        await(saveBudget("Transport", "100")::isFinishing);
        addTransaction(userId, "EXPENSE", 150, "Transport", DateUtils.getTodayStorage(), "Train");
        Activity screen = StartApp.launch(new Intent(app, BudgetActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_budgets);
        await(() -> list.getAdapter().getItemCount() == 1);
        await(() -> row(list, 0).findViewById(R.id.tv_budget_warning).getVisibility() == View.VISIBLE);
        // Spending is 150 percent of the budget, yet the bar reads 100.
        assertEquals(100, ((ProgressBar) row(list, 0).findViewById(R.id.progress_budget)).getProgress());

        row(list, 0).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second option of the row's menu leads to the deletion, which the following dialog
        // confirms.
        options.getListView().performItemClick(null, 1, 1);
        confirmDialog();
        // Removing the only budget shows the empty state.
        await(() -> screen.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
        assertEquals(0, onDb(() -> db().budgetDao().getAllBudgetsSync(userId)).size());
    }
}
