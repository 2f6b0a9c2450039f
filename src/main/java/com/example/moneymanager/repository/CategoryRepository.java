/*
 * Wraps CategoryDao for the view models. insert is queued on the shared executor and returns at
 * once, insertSync runs on the caller's thread and returns the new id, the LiveData reads are
 * passed straight through, and the remaining plain-value reads block the caller.
 */
package com.example.moneymanager.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.database.CategoryDao;
import com.example.moneymanager.models.Category;

import java.util.List;

/**
 * Category data for the view models. insert is queued on AppDatabase.databaseWriteExecutor; the
 * Sync methods and countByNameAndType query at once, off the main thread.
 */
public class CategoryRepository {

    private final CategoryDao categoryDao;

    public CategoryRepository(Application application) {
        // Builds or reuses the single database through the application context.
        categoryDao = AppDatabase.getDatabase(application).categoryDao();
    }

    public void insert(Category category) {
        // Queued and returns before the row exists; the new id is dropped.
        AppDatabase.databaseWriteExecutor.execute(() -> categoryDao.insert(category));
    }

    /**
     * Runs on the caller's thread and returns the new categoryId, for callers that need the id at
     * once; Room by default refuses this on the main thread.
     */
    public long insertSync(Category category) {
        return categoryDao.insert(category);
    }

    public LiveData<List<Category>> getCategoriesByType(int userId, String type) {
        return categoryDao.getCategoriesByType(userId, type);
    }

    public LiveData<List<Category>> getAllCategories(int userId) {
        return categoryDao.getAllCategories(userId);
    }

    /**
     * Blocking read of one user's categories of one type, sorted by name.
     */
    public List<Category> getCategoriesByTypeSync(int userId, String type) {
        return categoryDao.getCategoriesByTypeSync(userId, type);
    }

    /**
     * Name is compared without regard to case and type exactly; blocks the caller.
     */
    public int countByNameAndType(String name, String type, int userId) {
        return categoryDao.countByNameAndType(name, type, userId);
    }

    /**
     * Blocks the caller and returns null when no category matches.
     */
    public Category getCategoryByNameSync(String name, String type, int userId) {
        return categoryDao.getCategoryByNameSync(name, type, userId);
    }
}
