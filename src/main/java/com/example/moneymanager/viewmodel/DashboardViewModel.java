/*
 * Dashboard state backed by one TransactionRepository. All four reads return LiveData scoped to a
 * user id, so the screen updates when the totals or transactions change.
 */
package com.example.moneymanager.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.repository.TransactionRepository;

import java.util.List;

/**
 * ViewModel for the dashboard screen.
 */
public class DashboardViewModel extends AndroidViewModel {

    private final TransactionRepository transactionRepository;

    public DashboardViewModel(Application application) {
        super(application);
        transactionRepository = new TransactionRepository(application);
    }

    /**
     * The income and expense totals are separate LiveData streams, and a net figure has to be
     * combined by the observer.
     */
    public LiveData<Double> getTotalIncome(int userId) {
        return transactionRepository.getTotalIncome(userId);
    }

    public LiveData<Double> getTotalExpense(int userId) {
        return transactionRepository.getTotalExpense(userId);
    }

    public LiveData<List<Transaction>> getRecentTransactions(int userId) {
        // The recent list is fixed at the five entries the repository returns for this user.
        return transactionRepository.getRecentTransactions(userId, 5);
    }

    public LiveData<List<Transaction>> getAllTransactions(int userId) {
        return transactionRepository.getAllTransactions(userId);
    }
}
