/*
 * Room entity for the users table. Room assigns userId on insert, and that id is what the
 * transaction, category and budget rows use to mark their owner. The constructor takes name,
 * email, password hash and creation time.
 */
package com.example.moneymanager.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A registered user. The password is stored as a SHA-256 hash; the email is unique.
 */
@Entity(tableName = "users", indices = {@Index(value = "email", unique = true)})
public class User {

    // 0 on new objects until Room assigns an id on insert.
    @PrimaryKey(autoGenerate = true)
    private int userId;
    private String name;
    // Looked up with COLLATE NOCASE by UserDao.getUserByEmail.
    private String email;
    // Only the hash is a field; there is no field for the plain password.
    private String passwordHash;
    private String createdAt;

    public User(String name, String email, String passwordHash, String createdAt) {
        this.name = name;
        this.email = email;
        this.passwordHash = passwordHash;
        this.createdAt = createdAt;
    }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPasswordHash() { return passwordHash; }
    public void setPasswordHash(String passwordHash) { this.passwordHash = passwordHash; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
