/*
 * Wraps BudgetDao for the view model. Insert, update and delete are queued on the shared executor
 * and return before they run, the LiveData list is passed straight through, and the two
 * plain-value reads run on the caller's thread.
 */
package com.example.moneymanager.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.database.BudgetDao;
import com.example.moneymanager.models.Budget;

import java.util.List;

/**
 * Budget data for BudgetViewModel. Writes are queued on AppDatabase.databaseWriteExecutor;
 * getBudgetById and countByCategoryAndPeriod query at once, off the main thread.
 */
public class BudgetRepository {

    private final BudgetDao budgetDao;

    public BudgetRepository(Application application) {
        // Builds or reuses the single database through the application context.
        budgetDao = AppDatabase.getDatabase(application).budgetDao();
    }

    public void insert(Budget budget) {
        // The row id that BudgetDao.insert returns is dropped, so callers do not learn the new
        // budgetId from here.
        AppDatabase.databaseWriteExecutor.execute(() -> budgetDao.insert(budget));
    }

    /**
     * Room matches the row by primary key, so budgetId must already be set.
     */
    public void update(Budget budget) {
        AppDatabase.databaseWriteExecutor.execute(() -> budgetDao.update(budget));
    }

    /**
     * Matched by budgetId; a Budget that was never saved still has id 0 and matches no row.
     */
    public void delete(Budget budget) {
        AppDatabase.databaseWriteExecutor.execute(() -> budgetDao.delete(budget));
    }

    /**
     * Room runs this query when the LiveData is observed, so it is the one read that is fine to
     * call from the main thread.
     */
    public LiveData<List<Budget>> getAllBudgets(int userId) {
        return budgetDao.getAllBudgets(userId);
    }

    /**
     * Blocks the caller and returns null when no budget has that id.
     */
    public Budget getBudgetById(int budgetId) {
        return budgetDao.getBudgetById(budgetId);
    }

    /**
     * Blocks the caller; a result above zero means a budget for that category and period already
     * exists.
     */
    public int countByCategoryAndPeriod(int userId, int categoryId, String period) {
        return budgetDao.countByCategoryAndPeriod(userId, categoryId, period);
    }
}
