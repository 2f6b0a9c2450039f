/*
 * Report data for a user over a date range, all read through one TransactionRepository. Only
 * getTransactionsByDateRange returns LiveData. Every other method returns its value directly, so
 * the caller gets a one-off snapshot and waits for the query. Grouped rows use the CategoryTotal
 * and MonthlyTotal types from TransactionDao.
 */
package com.example.moneymanager.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.moneymanager.database.TransactionDao;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.repository.TransactionRepository;

import java.util.List;

/**
 * ViewModel for the reports screen.
 */
public class ReportViewModel extends AndroidViewModel {

    private final TransactionRepository transactionRepository;

    public ReportViewModel(Application application) {
        super(application);
        transactionRepository = new TransactionRepository(application);
    }

    public LiveData<List<Transaction>> getTransactionsByDateRange(int userId, String startDate, String endDate) {
        return transactionRepository.getTransactionsByDateRange(userId, startDate, endDate);
    }

    /**
     * This is the same range query as above, returned as a plain list for one-off use such as
     * building a report.
     */
    public List<Transaction> getTransactionsByDateRangeSync(int userId, String startDate, String endDate) {
        return transactionRepository.getTransactionsByDateRangeSync(userId, startDate, endDate);
    }

    /**
     * The income and expense totals for the same range come from two separate repository calls.
     */
    public double getIncome(int userId, String startDate, String endDate) {
        return transactionRepository.getIncomeByDateRange(userId, startDate, endDate);
    }

    public double getExpense(int userId, String startDate, String endDate) {
        return transactionRepository.getExpenseByDateRange(userId, startDate, endDate);
    }

    // Insights
    public double getHighestExpense(int userId, String startDate, String endDate) {
        // The result is the single largest expense amount in the range.
        return transactionRepository.getHighestExpense(userId, startDate, endDate);
    }

    public String getTopExpenseCategory(int userId, String startDate, String endDate) {
        // Returns a category name, not an id or amount, as chosen by the repository for the range.
        return transactionRepository.getTopExpenseCategory(userId, startDate, endDate);
    }

    public int getTransactionCount(int userId, String startDate, String endDate) {
        // The count covers the user's transactions in the range as the repository defines it.
        return transactionRepository.getTransactionCount(userId, startDate, endDate);
    }

    // Category breakdown
    public List<TransactionDao.CategoryTotal> getExpenseByCategoryGrouped(int userId, String startDate, String endDate) {
        // The repository groups expense totals by category in CategoryTotal rows, which suits a
        // breakdown chart.
        return transactionRepository.getExpenseByCategoryGrouped(userId, startDate, endDate);
    }

    // Monthly trends
    public List<TransactionDao.MonthlyTotal> getMonthlyExpenseTotals(int userId, String startDate, String endDate) {
        // Expense totals are bucketed by month over the range.
        return transactionRepository.getMonthlyExpenseTotals(userId, startDate, endDate);
    }

    public List<TransactionDao.MonthlyTotal> getMonthlyIncomeTotals(int userId, String startDate, String endDate) {
        // Income uses the same MonthlyTotal rows as expenses, so the two series can be paired
        // month by month.
        return transactionRepository.getMonthlyIncomeTotals(userId, startDate, endDate);
    }
}
