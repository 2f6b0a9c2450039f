/*
 * Runs the transaction screens on Robolectric: adding an expense under a new category, narrowing
 * the list by search, type chips and the filter dialog, and viewing, editing and deleting one
 * transaction from its details screen. Each test seeds rows, drives views by typing and clicking,
 * and checks the screen as well as the stored rows read through onDb.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.activities.AddTransactionActivity;
import com.example.moneymanager.activities.TransactionDetailsActivity;
import com.example.moneymanager.activities.TransactionsActivity;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class TransactionsTest extends AppTest {

    @Test
    public void addExpenseWithNewCategorySavesBoth() throws Exception {
        int userId = register("asha@example.com", "secret1");
        Intent intent = new Intent(app, AddTransactionActivity.class)
                .putExtra(AddTransactionActivity.EXTRA_TYPE, "EXPENSE");
        Activity add = StartApp.launch(intent);
        type(add, R.id.et_amount, "250");
        // Pets is typed rather than picked, so saving must create the category as well.
        type(add, R.id.et_category, "Pets");
        type(add, R.id.et_note, "Vet");
        View save = add.findViewById(R.id.btn_save_transaction);
        save.performClick();
        // A second tap cannot save again while the first save runs.
        assertFalse(save.isEnabled());
        // The screen finishes once saving is done; the table is read only after that.
        await(add::isFinishing);

        List<Transaction> saved = onDb(() -> db().transactionDao()
                .getTransactionsByDateRangeSync(userId, "0000-01-01", "9999-12-31"));
        assertEquals(1, saved.size());
        assertEquals(250, saved.get(0).getAmount(), 0.001);
        assertEquals("Pets", saved.get(0).getCategoryName());
        Category pets = onDb(() -> db().categoryDao().getCategoryByNameSync("Pets", "EXPENSE", userId));
        // The row must point at the Pets category created by the save, stored as a user category
        // rather than a default one.
        assertEquals(pets.getCategoryId(), saved.get(0).getCategoryId());
        assertFalse(pets.isDefault());
    }

    @Test
    public void searchTypeChipsAndFilterDialogNarrowTheList() throws Exception {
        int userId = register("asha@example.com", "secret1");
        addTransaction(userId, "INCOME", 5000, "Salary", DateUtils.getTodayStorage(), "Pay");
        addTransaction(userId, "EXPENSE", 40, "Food", DateUtils.getTodayStorage(), "Lunch");
        addTransaction(userId, "EXPENSE", 900, "Bills", "2020-01-15", "Old rent");
        Activity screen = StartApp.launch(new Intent(app, TransactionsActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_transactions);
        await(() -> list.getAdapter().getItemCount() == 3);

        // Search ignores case here: lunch still finds the note Lunch.
        type(screen, R.id.et_search, "lunch");
        await(() -> list.getAdapter().getItemCount() == 1);
        type(screen, R.id.et_search, "nothing like this");
        await(() -> screen.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_search, "");
        // With the search cleared, the expense chip leaves the two expense rows, 40 and 900.
        screen.findViewById(R.id.chip_expense).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);

        // This month's expenses only.
        screen.findViewById(R.id.btn_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Month keeps only this month's rows; together with the expense chip that leaves the 40
        // lunch, since the 900 is dated 2020.
        dialog.findViewById(R.id.chip_date_month).performClick();
        dialog.findViewById(R.id.btn_apply_filter).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(CurrencyUtils.formatCurrencyWithSign(40, "EXPENSE"),
                ((TextView) row(list, 0).findViewById(R.id.tv_amount)).getText().toString());

        // Category Bills over all dates, then reset.
        screen.findViewById(R.id.btn_filter).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.chip_date_all).performClick();
        MaterialAutoCompleteTextView category = second.findViewById(R.id.et_category);
        int bills = -1;
        // Category items begin like Bills (EXPENSE, so Bills is found by prefix; the last match
        // wins, and -1 remains if none matches.
        for (int i = 0; i < category.getAdapter().getCount(); i++) {
            if (category.getAdapter().getItem(i).toString().startsWith("Bills (EXPENSE")) bills = i;
        }
        // Calling the listener directly stands for a pick from the dropdown, with the index as
        // both position and id.
        category.getOnItemClickListener().onItemClick(null, null, bills, bills);
        second.findViewById(R.id.btn_apply_filter).performClick();
        // All dates plus Bills leaves only the 2020 rent; checking the note makes sure the list
        // shows that row and not some other single row.
        await(() -> list.getAdapter().getItemCount() == 1
                && ((TextView) row(list, 0).findViewById(R.id.tv_note)).getText().toString().equals("Old rent"));
        screen.findViewById(R.id.btn_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_filter).performClick();
        // Reset clears the type chip as well, since all three rows, income included, come back.
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void detailsShowTransactionAndDeleteAfterConfirmation() throws Exception {
        int userId = register("asha@example.com", "secret1");
        int id = (int) addTransaction(userId, "EXPENSE", 75.5, "Transport", "2026-12-20", "Taxi");
        Activity details = StartApp.launch(new Intent(app, TransactionDetailsActivity.class)
                .putExtra("transaction_id", id));
        await(() -> text(details, R.id.tv_detail_note).equals("Taxi"));
        assertEquals("Transport", text(details, R.id.tv_detail_category));
        assertEquals(CurrencyUtils.formatCurrencyWithSign(75.5, "EXPENSE"), text(details, R.id.tv_detail_amount));

        details.findViewById(R.id.btn_edit_transaction).performClick();
        // The edit screen loads the stored row; waiting on its note lets that load finish before
        // the amount is replaced.
        Activity edit = StartApp.launch(started(details, AddTransactionActivity.class));
        await(() -> text(edit, R.id.et_note).equals("Taxi"));
        type(edit, R.id.et_amount, "80");
        edit.findViewById(R.id.btn_save_transaction).performClick();
        await(edit::isFinishing);
        await(() -> amountOf(id) == 80);

        details.findViewById(R.id.btn_delete_transaction).performClick();
        // After confirming, the screen closes at once, while the row's removal is awaited.
        confirmDialog();
        assertTrue(details.isFinishing());
        await(() -> amountOf(id) == -1);
    }

    /** The stored amount of the transaction, or -1 once it is gone. */
    private double amountOf(int id) {
        try {
            Transaction stored = onDb(() -> db().transactionDao().getTransactionById(id));
            // -1 marks a missing row, since no amount stored in these tests is negative.
            return stored != null ? stored.getAmount() : -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
