/*
 * Builds the date strings the app stores and shows. Storage uses ISO yyyy-MM-dd, which compares as
 * plain text in date order; display uses day-month-year patterns. The range helpers return storage
 * strings for today, the current week, month or year, or for a given month and year. Methods
 * without a date argument read the system clock in the default time zone each time they are
 * called.
 */
package com.example.moneymanager.utils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/**
 * Utility class for date formatting and calculations
 * Uses java.time API
 */
public class DateUtils {

    /**
     * No locale is given, so MMM and MMMM month names follow the default locale.
     */
    private static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy");
    private static final DateTimeFormatter STORAGE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter FULL_DATE_FORMAT = DateTimeFormatter.ofPattern("dd MMMM yyyy");
    private static final DateTimeFormatter MONTH_YEAR_FORMAT = DateTimeFormatter.ofPattern("MMMM yyyy");

    // Get today's date formatted for display: 31 Mar 2026
    public static String getTodayDisplay() {
        return LocalDate.now().format(DISPLAY_FORMAT);
    }

    // Get today's date formatted for full display: 31 March 2026
    public static String getTodayFullDisplay() {
        return LocalDate.now().format(FULL_DATE_FORMAT);
    }

    // Get today's date for storage: 2026-03-31
    public static String getTodayStorage() {
        return LocalDate.now().format(STORAGE_FORMAT);
    }

    // Format a storage date for display
    public static String formatForDisplay(String storageDate) {
        try {
            LocalDate date = LocalDate.parse(storageDate, STORAGE_FORMAT);
            return date.format(DISPLAY_FORMAT);
        } catch (Exception e) {
            // Input that is not in yyyy-MM-dd form, including null, comes back unchanged instead
            // of throwing.
            return storageDate;
        }
    }

    // Format a LocalDate for display
    public static String formatForDisplay(LocalDate date) {
        return date.format(DISPLAY_FORMAT);
    }

    // Format a LocalDate for storage
    public static String formatForStorage(LocalDate date) {
        return date.format(STORAGE_FORMAT);
    }

    // Format year/month/day to storage format: 2026-01-15
    public static String formatForStorage(int year, int month, int day) {
        // The month is 1-based, and LocalDate.of throws DateTimeException for impossible values
        // such as month 13 or day 30 in February.
        return LocalDate.of(year, month, day).format(STORAGE_FORMAT);
    }

    // Parse storage date string to LocalDate
    public static LocalDate parseStorageDate(String dateStr) {
        try {
            return LocalDate.parse(dateStr, STORAGE_FORMAT);
        } catch (Exception e) {
            // Unparseable or null input becomes today, so a bad stored date is treated as the
            // current day.
            return LocalDate.now();
        }
    }

    // Parse storage date string to LocalDate (alias for parseStorageDate)
    public static LocalDate parseStorage(String dateStr) {
        return parseStorageDate(dateStr);
    }

    // Get month and year for display: March 2026
    public static String getMonthYearDisplay(LocalDate date) {
        return date.format(MONTH_YEAR_FORMAT);
    }

    // Get current month year display
    public static String getCurrentMonthYear() {
        return LocalDate.now().format(MONTH_YEAR_FORMAT);
    }

    // Get start of today for storage
    public static String getStartOfToday() {
        // Same result as getTodayStorage; a LocalDate has no time part.
        return formatForStorage(LocalDate.now());
    }

    // Get start of current week for storage (Monday)
    public static String getStartOfWeek() {
        LocalDate today = LocalDate.now();
        // previousOrSame keeps Monday itself: on a Monday the result is that day, and on a
        // Wednesday it is two days earlier.
        LocalDate startOfWeek = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        return formatForStorage(startOfWeek);
    }

    // Get end of current week for storage (Sunday)
    public static String getEndOfWeek() {
        LocalDate today = LocalDate.now();
        // Together with getStartOfWeek this gives an inclusive Monday-to-Sunday range of seven
        // days.
        LocalDate endOfWeek = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        return formatForStorage(endOfWeek);
    }

    // Get start of current month for storage
    public static String getStartOfMonth() {
        LocalDate today = LocalDate.now();
        LocalDate startOfMonth = today.with(TemporalAdjusters.firstDayOfMonth());
        return formatForStorage(startOfMonth);
    }

    // Get end of current month for storage
    public static String getEndOfMonth() {
        LocalDate today = LocalDate.now();
        // lastDayOfMonth accounts for month length and leap years, for example day 29 in a
        // leap-year February.
        LocalDate endOfMonth = today.with(TemporalAdjusters.lastDayOfMonth());
        return formatForStorage(endOfMonth);
    }

    // Get start of month for specific year/month
    public static String getStartOfMonth(int year, int month) {
        LocalDate date = LocalDate.of(year, month, 1);
        return formatForStorage(date);
    }

    // Get end of month for specific year/month
    public static String getEndOfMonth(int year, int month) {
        // The first of the month is built first so that the adjuster can find the last day;
        // invalid months throw.
        LocalDate date = LocalDate.of(year, month, 1);
        LocalDate endOfMonth = date.with(TemporalAdjusters.lastDayOfMonth());
        return formatForStorage(endOfMonth);
    }

    // Get start of current year for storage
    public static String getStartOfYear() {
        LocalDate today = LocalDate.now();
        LocalDate startOfYear = today.with(TemporalAdjusters.firstDayOfYear());
        return formatForStorage(startOfYear);
    }

    // Get end of current year for storage
    public static String getEndOfYear() {
        LocalDate today = LocalDate.now();
        LocalDate endOfYear = today.with(TemporalAdjusters.lastDayOfYear());
        return formatForStorage(endOfYear);
    }

    // Get start of year
    public static String getStartOfYear(int year) {
        LocalDate date = LocalDate.of(year, 1, 1);
        return formatForStorage(date);
    }

    // Get end of year
    public static String getEndOfYear(int year) {
        // Both ends are plain dates, so the year range is inclusive at both ends.
        LocalDate date = LocalDate.of(year, 12, 31);
        return formatForStorage(date);
    }

    // Get greeting based on time of day
    public static String getGreeting() {
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();

        // Hours 5 to 11 are morning and 12 to 16 are afternoon; everything else, including
        // midnight to 4, counts as evening.
        if (hour >= 5 && hour < 12) {
            return "Good Morning 👋";
        } else if (hour >= 12 && hour < 17) {
            return "Good Afternoon 👋";
        } else {
            return "Good Evening 👋";
        }
    }

    // Get number of days in a month
    public static int getDaysInMonth(int year, int month) {
        LocalDate date = LocalDate.of(year, month, 1);
        // The day number of the last day is the month length, for example 28 or 29 for February.
        return date.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();
    }

    // Get current year
    public static int getCurrentYear() {
        return LocalDate.now().getYear();
    }

    // Get current month
    public static int getCurrentMonth() {
        return LocalDate.now().getMonthValue();
    }

    // Get month name short: Jan, Feb, etc.
    public static String getShortMonthName(int month) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // An out-of-range month returns an empty string instead of throwing.
        if (month >= 1 && month <= 12) {
            return months[month - 1];
        }
        return "";
    }
}
