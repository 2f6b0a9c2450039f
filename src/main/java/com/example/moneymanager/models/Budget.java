/*
 * Room entity for the budgets table: a user's limit amount for one category, with the category
 * name, period label and date bounds stored on the row itself. Room fills budgetId on insert, and
 * the constructor takes every other column, so a new Budget has id 0 until it is saved. The getter
 * and setter pairs are how Room reads and writes the private fields.
 */
package com.example.moneymanager.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A spending limit for one expense category over a period, between two yyyy-MM-dd dates.
 */
@Entity(tableName = "budgets", indices = {@Index("userId")})
public class Budget {

    // Left at 0 on new objects; with autoGenerate Room treats 0 as unset and assigns the next id
    // on insert.
    @PrimaryKey(autoGenerate = true)
    private int budgetId;
    // Owner of the budget, indexed because BudgetDao filters every user-scoped query on it.
    private int userId;
    // Kept alongside categoryName; setting one does not change the other.
    private int categoryId;
    // The limit; BudgetAdapter shows 0% for values of 0 or less and marks the budget exceeded once
    // spent goes above it.
    private double amount;
    // Compared as an exact string in BudgetDao.countByCategoryAndPeriod and shown as-is in the
    // budget row.
    private String period;
    private String categoryName;
    // yyyy-MM-dd text, so BudgetDao's ORDER BY startDate sorts by date.
    private String startDate;
    private String endDate;
    // Stored exactly as the caller passes it.
    private String createdAt;

    // Takes every column except budgetId, which Room assigns when the row is inserted.
    public Budget(int userId, int categoryId, double amount, String period, String categoryName,
                  String startDate, String endDate, String createdAt) {
        this.userId = userId;
        this.categoryId = categoryId;
        this.amount = amount;
        this.period = period;
        this.categoryName = categoryName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.createdAt = createdAt;
    }

    public int getBudgetId() { return budgetId; }
    public void setBudgetId(int budgetId) { this.budgetId = budgetId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
