package com.example.moneymanager.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.moneymanager.models.User;

@Dao
public interface UserDao {

    /** Fails with a constraint error when the email is already registered. */
    @Insert
    long insert(User user);

    @Query("SELECT * FROM users WHERE email = :email COLLATE NOCASE LIMIT 1")
    User getUserByEmail(String email);
}
