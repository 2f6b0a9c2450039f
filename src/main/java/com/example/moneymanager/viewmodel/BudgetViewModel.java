/*
 * Budget screen state that builds its own budget and transaction repositories from the Application
 * and forwards each call. Budget rows come from BudgetRepository, and the spent amount for a
 * budget's progress comes from TransactionRepository's expense totals. Only getAllBudgets returns
 * LiveData; the other reads return plain values, so the caller waits for the repository result.
 */
package com.example.moneymanager.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.moneymanager.models.Budget;
import com.example.moneymanager.repository.BudgetRepository;
import com.example.moneymanager.repository.TransactionRepository;

import java.util.List;

/**
 * ViewModel for budget operations.
 */
public class BudgetViewModel extends AndroidViewModel {

    private final BudgetRepository budgetRepository;
    private final TransactionRepository transactionRepository;

    public BudgetViewModel(Application application) {
        super(application);
        // Both repositories are created once for each ViewModel instance and kept for its
        // lifetime.
        budgetRepository = new BudgetRepository(application);
        transactionRepository = new TransactionRepository(application);
    }

    // ===== Budget CRUD =====

    public void insert(Budget budget) {
        budgetRepository.insert(budget);
    }

    public void update(Budget budget) {
        budgetRepository.update(budget);
    }

    public void delete(Budget budget) {
        budgetRepository.delete(budget);
    }

    public LiveData<List<Budget>> getAllBudgets(int userId) {
        return budgetRepository.getAllBudgets(userId);
    }

    /** Synchronous get by ID. */
    public Budget getBudgetById(int budgetId) {
        // The Budget is returned directly, not wrapped in LiveData.
        return budgetRepository.getBudgetById(budgetId);
    }

    // ===== Budget Progress =====

    /** Get the total spent in a category within a date range. */
    public double getSpentAmount(int userId, int categoryId, String startDate, String endDate) {
        // The spent amount is the expense total for the one category between the two date strings,
        // in the format the transaction queries expect.
        return transactionRepository.getExpenseByCategoryAndDateRange(userId, categoryId, startDate, endDate);
    }

    // ===== Budget Duplicate Check =====

    /** Check if a budget already exists for the category + period combination (for same user). */
    public int countByCategoryAndPeriod(int userId, int categoryId, String period) {
        // A result above zero means a budget already exists for this user, category and period, so
        // a caller can refuse a duplicate.
        return budgetRepository.countByCategoryAndPeriod(userId, categoryId, period);
    }
}
