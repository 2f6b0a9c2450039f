/*
 * Room queries for the budgets table; every read and the bulk delete filter by userId except
 * getBudgetById.
 */
package com.example.moneymanager.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.moneymanager.models.Budget;

import java.util.List;

@Dao
public interface BudgetDao {

    /**
     * Returns the new row id assigned by Room.
     */
    @Insert
    long insert(Budget budget);

    @Update
    void update(Budget budget);

    @Delete
    void delete(Budget budget);

    /**
     * Latest start date first, with budgetId breaking ties so budgets sharing a start date keep a
     * stable order. The LiveData emits again after writes to the table.
     */
    @Query("SELECT * FROM budgets WHERE userId = :userId ORDER BY startDate DESC, budgetId DESC")
    LiveData<List<Budget>> getAllBudgets(int userId);

    /**
     * Same query, but it returns the list directly and blocks the calling thread.
     */
    @Query("SELECT * FROM budgets WHERE userId = :userId ORDER BY startDate DESC, budgetId DESC")
    List<Budget> getAllBudgetsSync(int userId);

    @Query("SELECT * FROM budgets WHERE budgetId = :budgetId")
    Budget getBudgetById(int budgetId);

    /**
     * A count above zero means the user already has a budget for that category and period; the
     * period must match exactly, case included.
     */
    @Query("SELECT COUNT(*) FROM budgets WHERE userId = :userId AND categoryId = :categoryId AND period = :period")
    int countByCategoryAndPeriod(int userId, int categoryId, String period);

    @Query("DELETE FROM budgets WHERE userId = :userId")
    void deleteAllForUser(int userId);
}
