/*
 * Checks the report queries against rows stored for one registered user. Monthly expense totals,
 * per-category expense totals and income sums must leave out income rows, rows outside the date
 * range and rows of another user id.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;

import com.example.moneymanager.database.TransactionDao;
import com.example.moneymanager.viewmodel.ReportViewModel;

import org.junit.Test;

import java.util.List;

public class DataLayerTest extends AppTest {

    @Test
    public void monthlyAndCategoryTotalsCountOnlyTheUsersRowsOfTheType() throws Exception {
        int userId = register("asha@example.com", "secret1");
        addTransaction(userId, "EXPENSE", 100, "Food", "2026-10-05", "a");
        addTransaction(userId, "EXPENSE", 50, "Food", "2026-10-28", "b");
        addTransaction(userId, "EXPENSE", 70, "Bills", "2026-11-01", "c");
        addTransaction(userId, "INCOME", 999, "Salary", "2026-11-01", "d");
        // Same category and month as the user's first row, but under the next user id; if it
        // counted, October would read 650 instead of 150.
        addTransaction(userId + 1, "EXPENSE", 500, "Food", "2026-10-06", "other user");
        ReportViewModel reports = new ReportViewModel(app);

        List<TransactionDao.MonthlyTotal> months =
                onDb(() -> reports.getMonthlyExpenseTotals(userId, "2026-10-01", "2026-11-30"));
        assertEquals(2, months.size());
        assertEquals("2026-10", months.get(0).month);
        // October is 100 + 50 = 150; November is 70 alone, because the 999 row is income.
        assertEquals(150, months.get(0).total, 0.001);
        assertEquals(70, months.get(1).total, 0.001);

        List<TransactionDao.CategoryTotal> categories =
                onDb(() -> reports.getExpenseByCategoryGrouped(userId, "2026-10-01", "2026-11-30"));
        assertEquals("Food", categories.get(0).categoryName);
        assertEquals(150, categories.get(0).amount, 0.001);
        assertEquals(2, categories.size());
        assertEquals(999, onDb(() -> reports.getIncome(userId, "2026-11-01", "2026-11-01")), 0.001);
        assertEquals(0, onDb(() -> reports.getIncome(userId, "2026-10-01", "2026-10-31")), 0.001);
    }
}
