/*
 * Turns the general TransactionDao queries into named income and expense operations by fixing the
 * type argument to one of two constants, and passes the filtering queries through unchanged.
 * Writes go on the shared executor and return at once, LiveData reads run when observed, and the
 * reads returning double, int, String, List or a single Transaction block the calling thread.
 */
package com.example.moneymanager.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.database.TransactionDao;
import com.example.moneymanager.models.Transaction;

import java.util.List;

/**
 * Transaction data for the view models. Writes are queued on AppDatabase.databaseWriteExecutor;
 * the plain-value reads query at once, so they must be called off the main thread.
 */
public class TransactionRepository {

    /**
     * Must equal the type strings stored on rows exactly, because the DAO filters compare with =.
     */
    private static final String INCOME = "INCOME";
    private static final String EXPENSE = "EXPENSE";

    private final TransactionDao transactionDao;

    public TransactionRepository(Application application) {
        // Builds or reuses the single database through the application context.
        transactionDao = AppDatabase.getDatabase(application).transactionDao();
    }

    /**
     * Queued and returns at once, dropping the new id; LiveData queries on the table emit again
     * once the insert lands.
     */
    public void insert(Transaction transaction) {
        AppDatabase.databaseWriteExecutor.execute(() -> transactionDao.insert(transaction));
    }

    /**
     * Room matches the row by transactionId, so it must already be set.
     */
    public void update(Transaction transaction) {
        AppDatabase.databaseWriteExecutor.execute(() -> transactionDao.update(transaction));
    }

    /**
     * Matched by transactionId; an unsaved Transaction with id 0 matches no row.
     */
    public void delete(Transaction transaction) {
        AppDatabase.databaseWriteExecutor.execute(() -> transactionDao.delete(transaction));
    }

    public LiveData<List<Transaction>> getAllTransactions(int userId) {
        return transactionDao.getAllTransactions(userId);
    }

    /**
     * Newest first, at most limit rows.
     */
    public LiveData<List<Transaction>> getRecentTransactions(int userId, int limit) {
        return transactionDao.getRecentTransactions(userId, limit);
    }

    public LiveData<List<Transaction>> getTransactionsByType(int userId, String type) {
        return transactionDao.getTransactionsByType(userId, type);
    }

    public LiveData<List<Transaction>> getTransactionsByDateRange(int userId, String startDate, String endDate) {
        return transactionDao.getTransactionsByDateRange(userId, startDate, endDate);
    }

    public List<Transaction> getTransactionsByDateRangeSync(int userId, String startDate, String endDate) {
        return transactionDao.getTransactionsByDateRangeSync(userId, startDate, endDate);
    }

    /**
     * The query is placed inside LIKE patterns, so % or _ typed by the user act as wildcards.
     */
    public LiveData<List<Transaction>> searchTransactions(int userId, String query) {
        return transactionDao.searchTransactions(userId, query);
    }

    /**
     * Passing "ALL" as type matches both income and expense.
     */
    public LiveData<List<Transaction>> filterByTypeAndDate(int userId, String type, String startDate, String endDate) {
        return transactionDao.filterByTypeAndDate(userId, type, startDate, endDate);
    }

    /**
     * "ALL" as type still works here, while categoryId must match exactly.
     */
    public LiveData<List<Transaction>> filterByTypeCategoryAndDate(int userId, String type, int categoryId, String startDate, String endDate) {
        return transactionDao.filterByTypeCategoryAndDate(userId, type, categoryId, startDate, endDate);
    }

    /**
     * Blocks the caller and returns null for an unknown id; it does not check the owner.
     */
    public Transaction getTransactionById(int id) {
        return transactionDao.getTransactionById(id);
    }

    /**
     * All-time income with no date range, updated as the table changes.
     */
    public LiveData<Double> getTotalIncome(int userId) {
        return transactionDao.getTotalByType(userId, INCOME);
    }

    /**
     * All-time expense total with no date range.
     */
    public LiveData<Double> getTotalExpense(int userId) {
        return transactionDao.getTotalByType(userId, EXPENSE);
    }

    /**
     * Inclusive yyyy-MM-dd range, and 0 when nothing matches.
     */
    public double getIncomeByDateRange(int userId, String startDate, String endDate) {
        return transactionDao.getTotalByTypeAndDateRange(userId, INCOME, startDate, endDate);
    }

    public double getExpenseByDateRange(int userId, String startDate, String endDate) {
        return transactionDao.getTotalByTypeAndDateRange(userId, EXPENSE, startDate, endDate);
    }

    /**
     * Expense only, so passing an income category id gives 0.
     */
    public double getExpenseByCategoryAndDateRange(int userId, int categoryId, String startDate, String endDate) {
        return transactionDao.getTotalByCategoryAndDateRange(userId, EXPENSE, categoryId, startDate, endDate);
    }

    /**
     * Largest single expense in the range, and 0 when the range has none.
     */
    public double getHighestExpense(int userId, String startDate, String endDate) {
        return transactionDao.getHighestByType(userId, EXPENSE, startDate, endDate);
    }

    /**
     * The name with the largest summed expense, or null when the range has no expenses.
     */
    public String getTopExpenseCategory(int userId, String startDate, String endDate) {
        return transactionDao.getTopCategoryByType(userId, EXPENSE, startDate, endDate);
    }

    /**
     * Counts income and expense together.
     */
    public int getTransactionCount(int userId, String startDate, String endDate) {
        return transactionDao.getTransactionCount(userId, startDate, endDate);
    }

    /**
     * Grouped by the stored category name with the largest total first; each total is for expenses
     * only.
     */
    public List<TransactionDao.CategoryTotal> getExpenseByCategoryGrouped(int userId, String startDate, String endDate) {
        return transactionDao.getCategoryTotals(userId, EXPENSE, startDate, endDate);
    }

    /**
     * Months with no expense are absent rather than 0, and the rest come in order of time.
     */
    public List<TransactionDao.MonthlyTotal> getMonthlyExpenseTotals(int userId, String startDate, String endDate) {
        return transactionDao.getMonthlyTotals(userId, EXPENSE, startDate, endDate);
    }

    /**
     * The same monthly grouping applied to income rows.
     */
    public List<TransactionDao.MonthlyTotal> getMonthlyIncomeTotals(int userId, String startDate, String endDate) {
        return transactionDao.getMonthlyTotals(userId, INCOME, startDate, endDate);
    }
}
