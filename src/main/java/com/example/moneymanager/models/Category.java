/*
 * Room entity for the categories table: a named category with a type string, an owning userId and
 * an isDefault flag. Room assigns categoryId on insert, and the constructor takes the remaining
 * columns. CategoryDao filters on userId and type and compares names without regard to case.
 */
package com.example.moneymanager.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A transaction category of type "INCOME" or "EXPENSE", owned by one user.
 */
@Entity(tableName = "categories", indices = {@Index("userId")})
public class Category {

    // 0 on new objects until Room assigns an id on insert.
    @PrimaryKey(autoGenerate = true)
    private int categoryId;
    private String name;
    // Compared exactly by CategoryDao, so a different spelling or case of the type does not match.
    private String type;
    // Owner, indexed because every CategoryDao read filters on it.
    private int userId;
    // Room stores this boolean as an integer column.
    private boolean isDefault;

    public Category(String name, String type, int userId, boolean isDefault) {
        this.name = name;
        this.type = type;
        this.userId = userId;
        this.isDefault = isDefault;
    }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
