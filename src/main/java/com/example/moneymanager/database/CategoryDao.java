/*
 * Room queries for the categories table; every read filters by userId, so each user sees only
 * their own categories.
 */
package com.example.moneymanager.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.moneymanager.models.Category;

import java.util.List;

@Dao
public interface CategoryDao {

    @Insert
    long insert(Category category);

    /**
     * Inserts the whole list in one call.
     */
    @Insert
    void insertAll(List<Category> categories);

    /**
     * Sorted by name within the one requested type.
     */
    @Query("SELECT * FROM categories WHERE userId = :userId AND type = :type ORDER BY name")
    LiveData<List<Category>> getCategoriesByType(int userId, String type);

    /**
     * Sorted by type first, then by name within each type.
     */
    @Query("SELECT * FROM categories WHERE userId = :userId ORDER BY type, name")
    LiveData<List<Category>> getAllCategories(int userId);

    @Query("SELECT * FROM categories WHERE userId = :userId AND type = :type ORDER BY name")
    List<Category> getCategoriesByTypeSync(int userId, String type);

    /**
     * COLLATE NOCASE makes "Food" and "food" count as the same name, while type must match
     * exactly.
     */
    @Query("SELECT COUNT(*) FROM categories WHERE name = :name COLLATE NOCASE AND type = :type AND userId = :userId")
    int countByNameAndType(String name, String type, int userId);

    /**
     * LIMIT 1 returns a single row even when several names differ only in case; Room returns null
     * when nothing matches.
     */
    @Query("SELECT * FROM categories WHERE name = :name COLLATE NOCASE AND type = :type AND userId = :userId LIMIT 1")
    Category getCategoryByNameSync(String name, String type, int userId);
}
