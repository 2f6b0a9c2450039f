/*
 * Declares every Room query on the transactions table: list reads returned as LiveData for screens
 * to observe, blocking plain-value reads and aggregates, and two small row classes that grouped
 * queries fill by column name. Every read except the lookup by id filters by userId, and most also
 * filter by type and an inclusive date range. List reads share one newest-first order.
 */
package com.example.moneymanager.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.moneymanager.models.Transaction;

import java.util.List;

/**
 * Transaction reads and writes. Dates are yyyy-MM-dd strings, so string comparison orders them
 * and BETWEEN includes both ends of a range. Sums come back as 0 when no row matches.
 */
@Dao
public interface TransactionDao {

    /** One category's total over a range, for the expense breakdown. */
    class CategoryTotal {
        /**
         * Filled by column name from getCategoryTotals, which aliases SUM(amount) to amount so it
         * matches this field.
         */
        public String categoryName;
        public double amount;
    }

    /** One month's total (month as yyyy-MM). */
    class MonthlyTotal {
        /**
         * Taken from substr(date, 1, 7), the first seven characters of a yyyy-MM-dd date.
         */
        public String month;
        public double total;
    }

    /**
     * Newest date first, then the higher id, so entries on the same day also list newest first.
     * The leading space is needed because it is appended straight after a WHERE clause.
     */
    String NEWEST_FIRST = " ORDER BY date DESC, transactionId DESC";

    /**
     * Returns the new transactionId assigned by Room.
     */
    @Insert
    long insert(Transaction transaction);

    @Update
    void update(Transaction transaction);

    @Delete
    void delete(Transaction transaction);

    /**
     * Removes every transaction of one user and leaves other users' rows untouched.
     */
    @Query("DELETE FROM transactions WHERE userId = :userId")
    void deleteAllForUser(int userId);

    /**
     * No userId filter; Room returns null when no row has this id.
     */
    @Query("SELECT * FROM transactions WHERE transactionId = :id")
    Transaction getTransactionById(int id);

    @Query("SELECT * FROM transactions WHERE userId = :userId" + NEWEST_FIRST)
    LiveData<List<Transaction>> getAllTransactions(int userId);

    /**
     * The same ordering, cut to the first limit rows, gives the most recent entries.
     */
    @Query("SELECT * FROM transactions WHERE userId = :userId" + NEWEST_FIRST + " LIMIT :limit")
    LiveData<List<Transaction>> getRecentTransactions(int userId, int limit);

    @Query("SELECT * FROM transactions WHERE userId = :userId AND type = :type" + NEWEST_FIRST)
    LiveData<List<Transaction>> getTransactionsByType(int userId, String type);

    /**
     * The bounds must be full yyyy-MM-dd strings: a shorter bound such as yyyy-MM sorts before
     * every day of that month, so those days would fall outside the range.
     */
    @Query("SELECT * FROM transactions WHERE userId = :userId AND date BETWEEN :startDate AND :endDate" + NEWEST_FIRST)
    LiveData<List<Transaction>> getTransactionsByDateRange(int userId, String startDate, String endDate);

    /**
     * Same query, but it blocks and returns the list directly.
     */
    @Query("SELECT * FROM transactions WHERE userId = :userId AND date BETWEEN :startDate AND :endDate" + NEWEST_FIRST)
    List<Transaction> getTransactionsByDateRangeSync(int userId, String startDate, String endDate);

    /** Case-insensitive match of the query anywhere in the note, category or payment method. */
    @Query("SELECT * FROM transactions WHERE userId = :userId AND (note LIKE '%' || :query || '%'"
            + " OR categoryName LIKE '%' || :query || '%' OR paymentMethod LIKE '%' || :query || '%')" + NEWEST_FIRST)
    LiveData<List<Transaction>> searchTransactions(int userId, String query);

    /** A type of "ALL" matches both types. */
    @Query("SELECT * FROM transactions WHERE userId = :userId AND (:type = 'ALL' OR type = :type)"
            + " AND date BETWEEN :startDate AND :endDate" + NEWEST_FIRST)
    LiveData<List<Transaction>> filterByTypeAndDate(int userId, String type, String startDate, String endDate);

    /**
     * Same "ALL" rule as filterByTypeAndDate, with the category id also matched exactly.
     */
    @Query("SELECT * FROM transactions WHERE userId = :userId AND (:type = 'ALL' OR type = :type)"
            + " AND categoryId = :categoryId AND date BETWEEN :startDate AND :endDate" + NEWEST_FIRST)
    LiveData<List<Transaction>> filterByTypeCategoryAndDate(int userId, String type, int categoryId, String startDate, String endDate);

    /**
     * All-time total with no date filter, and the LiveData emits again whenever the table changes.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM transactions WHERE userId = :userId AND type = :type")
    LiveData<Double> getTotalByType(int userId, String type);

    /**
     * Blocking total of one type over the range.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM transactions WHERE userId = :userId AND type = :type"
            + " AND date BETWEEN :startDate AND :endDate")
    double getTotalByTypeAndDateRange(int userId, String type, String startDate, String endDate);

    /**
     * Both type and category filter, so pairing a category id with the other type sums to 0.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM transactions WHERE userId = :userId AND type = :type"
            + " AND categoryId = :categoryId AND date BETWEEN :startDate AND :endDate")
    double getTotalByCategoryAndDateRange(int userId, String type, int categoryId, String startDate, String endDate);

    /**
     * COALESCE turns the NULL that MAX gives for an empty range into 0, which the primitive double
     * return needs.
     */
    @Query("SELECT COALESCE(MAX(amount), 0) FROM transactions WHERE userId = :userId AND type = :type"
            + " AND date BETWEEN :startDate AND :endDate")
    double getHighestByType(int userId, String type, String startDate, String endDate);

    /** The category with the largest total of the type in the range, or null when there is none. */
    @Query("SELECT categoryName FROM transactions WHERE userId = :userId AND type = :type"
            + " AND date BETWEEN :startDate AND :endDate GROUP BY categoryName ORDER BY SUM(amount) DESC LIMIT 1")
    String getTopCategoryByType(int userId, String type, String startDate, String endDate);

    /**
     * Counts both types together; there is no type filter.
     */
    @Query("SELECT COUNT(*) FROM transactions WHERE userId = :userId AND date BETWEEN :startDate AND :endDate")
    int getTransactionCount(int userId, String startDate, String endDate);

    /**
     * Grouped by the stored categoryName, not categoryId, and sorted with the largest total first.
     */
    @Query("SELECT categoryName, SUM(amount) AS amount FROM transactions WHERE userId = :userId AND type = :type"
            + " AND date BETWEEN :startDate AND :endDate GROUP BY categoryName ORDER BY amount DESC")
    List<CategoryTotal> getCategoryTotals(int userId, String type, String startDate, String endDate);

    /**
     * Months with no matching rows are left out rather than returned as 0. Sorting by the yyyy-MM
     * strings puts the months in order of time.
     */
    @Query("SELECT substr(date, 1, 7) AS month, SUM(amount) AS total FROM transactions WHERE userId = :userId"
            + " AND type = :type AND date BETWEEN :startDate AND :endDate GROUP BY month ORDER BY month")
    List<MonthlyTotal> getMonthlyTotals(int userId, String type, String startDate, String endDate);
}
