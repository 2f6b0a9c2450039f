/*
 * Transaction and category state for the add, edit and list screens, forwarding to a
 * TransactionRepository and a CategoryRepository that the constructor builds. List and filter
 * reads return LiveData scoped to a user id. The methods under "Synchronous queries" return plain
 * values, so the caller blocks until the repository answers. Category creation has two paths:
 * addCategory returns nothing, and insertCategorySync returns the new id.
 */
package com.example.moneymanager.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.repository.CategoryRepository;
import com.example.moneymanager.repository.TransactionRepository;

import java.util.List;

/**
 * ViewModel for transaction operations and category management.
 */
public class TransactionViewModel extends AndroidViewModel {

    private final TransactionRepository transactionRepository;
    private final CategoryRepository categoryRepository;

    public TransactionViewModel(Application application) {
        super(application);
        transactionRepository = new TransactionRepository(application);
        categoryRepository = new CategoryRepository(application);
    }

    // ===== Transaction CRUD =====

    public void insert(Transaction transaction) {
        // Writes return nothing, so a screen learns of the change only through the LiveData lists
        // it observes.
        transactionRepository.insert(transaction);
    }

    public void update(Transaction transaction) {
        transactionRepository.update(transaction);
    }

    public void delete(Transaction transaction) {
        transactionRepository.delete(transaction);
    }

    public LiveData<List<Transaction>> getAllTransactions(int userId) {
        return transactionRepository.getAllTransactions(userId);
    }

    public LiveData<List<Transaction>> getTransactionsByType(int userId, String type) {
        // The type string must match the values stored on transactions, such as the type that
        // SmsReceiver copies from its parsed alert.
        return transactionRepository.getTransactionsByType(userId, type);
    }

    public LiveData<List<Transaction>> getTransactionsByDateRange(int userId, String startDate, String endDate) {
        return transactionRepository.getTransactionsByDateRange(userId, startDate, endDate);
    }

    // ===== Search & Filter =====

    public LiveData<List<Transaction>> searchTransactions(int userId, String query) {
        // Matching rules for the query text are set by the repository, and the results come back
        // as a live list.
        return transactionRepository.searchTransactions(userId, query);
    }

    public LiveData<List<Transaction>> filterByTypeAndDate(int userId, String type, String startDate, String endDate) {
        return transactionRepository.filterByTypeAndDate(userId, type, startDate, endDate);
    }

    public LiveData<List<Transaction>> filterByTypeCategoryAndDate(int userId, String type, int categoryId, String startDate, String endDate) {
        // This narrows the type-and-date filter to one category id as well.
        return transactionRepository.filterByTypeCategoryAndDate(userId, type, categoryId, startDate, endDate);
    }

    // ===== Categories =====

    public LiveData<List<Category>> getCategoriesByType(int userId, String type) {
        return categoryRepository.getCategoriesByType(userId, type);
    }

    public LiveData<List<Category>> getAllCategories(int userId) {
        return categoryRepository.getAllCategories(userId);
    }

    public void addCategory(Category category) {
        // The category is inserted with no returned id or result, so a duplicate check with
        // countCategoryByNameAndType should come first.
        categoryRepository.insert(category);
    }

    // ===== Synchronous queries =====

    /** Load a single transaction by ID (synchronous — must be called off the main thread). */
    public Transaction getTransactionById(int id) {
        // The Transaction is returned directly, not as LiveData, for loading an entry into an edit
        // form.
        return transactionRepository.getTransactionById(id);
    }

    /** Load categories by type synchronously. */
    public List<Category> getCategoriesByTypeSync(int userId, String type) {
        return categoryRepository.getCategoriesByTypeSync(userId, type);
    }

    /** Check if a category name already exists for this user and type. */
    public int countCategoryByNameAndType(String name, String type, int userId) {
        // Argument order here is name, type, userId, unlike getCategoriesByTypeSync's userId,
        // type, so swapped arguments still compile. A count above zero means the name is taken.
        return categoryRepository.countByNameAndType(name, type, userId);
    }

    /** Synchronously fetch category by name. */
    public Category getCategoryByNameSync(String name, String type, int userId) {
        // This is the same lookup SmsReceiver uses to find the "Other" category of a type.
        return categoryRepository.getCategoryByNameSync(name, type, userId);
    }

    /** Synchronously insert category. */
    public long insertCategorySync(Category category) {
        // The long returned is the repository's result for the insert, and a caller can use it to
        // select the new category.
        return categoryRepository.insertSync(category);
    }
}
