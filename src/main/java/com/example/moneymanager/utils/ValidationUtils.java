/*
 * Form checks that each return null when the input passes and a user-facing error message when it
 * fails. Each method runs its checks in order and returns the first failure, so a blank field
 * reports "please enter" before any format or range message. Nearly every check treats null, ""
 * and whitespace-only input alike. Password, confirm password and PIN do no trimming. Amounts are
 * checked by parsing, not by pattern; a PIN must be digits only.
 */
package com.example.moneymanager.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Centralized validation utility for all form inputs.
 * Returns null if valid, or a descriptive error message if invalid.
 */
public class ValidationUtils {

    /** Validate a full name. */
    public static String validateName(String name) {
        // TextUtils.isEmpty covers null and "", and the trim check also rejects input such as "
        // ".
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "Please enter your name";
        }
        return null;
    }

    /** Validate an email address format and non-empty. */
    public static String validateEmail(String email) {
        if (TextUtils.isEmpty(email) || email.trim().isEmpty()) {
            return "Please enter your email";
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return "Please enter a valid email address";
        }
        return null;
    }

    /** Validate password: non-empty and at least 6 characters. */
    public static String validatePassword(String password) {
        // Passwords are not trimmed, so spaces count toward the six-character minimum.
        if (TextUtils.isEmpty(password)) {
            return "Please enter your password";
        }
        if (password.length() < 6) {
            return "Password must be at least 6 characters";
        }
        return null;
    }

    /** Validate that confirm password matches. */
    public static String validateConfirmPassword(String password, String confirmPassword) {
        if (TextUtils.isEmpty(confirmPassword)) {
            return "Please confirm your password";
        }
        // The comparison is exact and case-sensitive, with no trimming on either side.
        if (!password.equals(confirmPassword)) {
            return "Passwords do not match";
        }
        return null;
    }

    /** Validate transaction amount: non-empty and greater than zero. */
    public static String validateAmount(String amountStr) {
        if (TextUtils.isEmpty(amountStr) || amountStr.trim().isEmpty()) {
            return "Please enter an amount";
        }
        try {
            // Double.parseDouble accepts forms such as "12.50" and "1e3" (1000); "0" and "-5"
            // parse but are rejected by the check below.
            double amount = Double.parseDouble(amountStr.trim());
            if (amount <= 0) {
                return "Amount must be greater than zero";
            }
        } catch (NumberFormatException e) {
            return "Please enter a valid amount";
        }
        return null;
    }

    /** Validate that a category is selected. */
    public static String validateCategory(String category) {
        if (TextUtils.isEmpty(category) || category.trim().isEmpty()) {
            return "Please select a category";
        }
        return null;
    }

    /** Validate that a date is provided. */
    public static String validateDate(String date) {
        if (TextUtils.isEmpty(date) || date.trim().isEmpty()) {
            return "Please select a date";
        }
        return null;
    }

    /** Validate that a payment method is selected. */
    public static String validatePaymentMethod(String paymentMethod) {
        if (TextUtils.isEmpty(paymentMethod) || paymentMethod.trim().isEmpty()) {
            return "Please select a payment method";
        }
        return null;
    }

    /** Validate budget amount: non-empty and greater than zero. */
    public static String validateBudgetAmount(String amountStr) {
        if (TextUtils.isEmpty(amountStr) || amountStr.trim().isEmpty()) {
            return "Please enter a budget amount";
        }
        try {
            // These are the same parse and positivity rules as validateAmount, with
            // budget-specific messages.
            double amount = Double.parseDouble(amountStr.trim());
            if (amount <= 0) {
                return "Budget amount must be greater than zero";
            }
        } catch (NumberFormatException e) {
            return "Please enter a valid budget amount";
        }
        return null;
    }

    /** Validate PIN: non-empty, exactly 4 digits. */
    public static String validatePin(String pin) {
        if (TextUtils.isEmpty(pin)) {
            return "Please enter a PIN";
        }
        // Length is checked before content, so "12345" fails on length and "12a4" or "+123" fails
        // the digit check; "0042" passes.
        if (pin.length() != 4) {
            return "PIN must be exactly 4 digits";
        }
        if (!TextUtils.isDigitsOnly(pin)) {
            return "PIN must contain only digits";
        }
        return null;
    }

    /** Validate category name for custom category creation. */
    public static String validateCategoryName(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "Please enter a category name";
        }
        // The minimum is measured after trimming, so " a " fails while "ab" passes.
        if (name.trim().length() < 2) {
            return "Category name must be at least 2 characters";
        }
        return null;
    }
}
