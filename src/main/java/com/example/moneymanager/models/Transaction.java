/*
 * Room entity for the transactions table, with one row per income or expense entry. Room assigns
 * transactionId on insert, and the constructor takes every other column. TransactionDao filters on
 * userId, type and date, searches note, categoryName and paymentMethod, and groups by
 * categoryName, so the form of these fields decides what each query finds.
 */
package com.example.moneymanager.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One income or expense entry. The date is a yyyy-MM-dd string; the category name is kept beside
 * the id so that lists show it without a join.
 */
@Entity(tableName = "transactions", indices = {@Index("userId")})
public class Transaction {

    // 0 on new objects until Room assigns an id; it also breaks ties between entries on the same
    // date in the newest-first order.
    @PrimaryKey(autoGenerate = true)
    private int transactionId;
    // Owner, indexed because every user-scoped TransactionDao query filters on it.
    private int userId;
    // Matched exactly by filterByTypeCategoryAndDate and the per-category total.
    private int categoryId;
    // Summed and maximised per type by TransactionDao, so income and expense are told apart by
    // type, not by the sign of this value.
    private double amount;
    // DAO filters compare it exactly, and TransactionAdapter treats only "INCOME" as income.
    private String type;
    // Must be yyyy-MM-dd: range filters compare it as text and monthly totals group on its first
    // seven characters.
    private String date;
    // One of the three fields matched by searchTransactions.
    private String paymentMethod;
    // Searched by searchTransactions and shown in each transaction row.
    private String note;
    // Lists, search and the grouped totals all use this stored copy rather than looking up the
    // categories table.
    private String categoryName;
    // Stored exactly as the caller passes it.
    private String createdAt;

    public Transaction(int userId, int categoryId, double amount, String type, String date,
                       String paymentMethod, String note, String categoryName, String createdAt) {
        this.userId = userId;
        this.categoryId = categoryId;
        this.amount = amount;
        this.type = type;
        this.date = date;
        this.paymentMethod = paymentMethod;
        this.note = note;
        this.categoryName = categoryName;
        this.createdAt = createdAt;
    }

    public int getTransactionId() { return transactionId; }
    public void setTransactionId(int transactionId) { this.transactionId = transactionId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
