/*
 * Formats amounts as Rs. strings with comma grouping and two decimals, and parses such strings
 * back into numbers. A single shared DecimalFormat serves every amount formatter, so screens show
 * values the same way.
 */
package com.example.moneymanager.utils;

import java.text.DecimalFormat;

/**
 * Utility class for currency formatting and calculations
 */
public class CurrencyUtils {

    private static final String CURRENCY_SYMBOL = "Rs. ";
    /**
     * #,##0.00 always prints two decimals and at least one integer digit: 0.5 becomes 0.50 and
     * 1234.5 becomes 1,234.50. Rounding uses DecimalFormat's default HALF_EVEN mode.
     */
    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00");

    // Format amount to currency string: Rs. 45,290.00
    public static String formatCurrency(double amount) {
        return CURRENCY_SYMBOL + CURRENCY_FORMAT.format(amount);
    }

    // Format amount with + or - sign based on transaction type
    public static String formatCurrencyWithSign(double amount, String type) {
        // Any type other than exactly INCOME, including null, gets a minus sign. The sign comes
        // from type alone, because the amount is made absolute.
        String sign = "INCOME".equals(type) ? "+" : "-";
        return sign + CURRENCY_SYMBOL + CURRENCY_FORMAT.format(Math.abs(amount));
    }

    // Format as income (positive): +Rs. 2,150.00
    public static String formatIncome(double amount) {
        return "+" + CURRENCY_SYMBOL + CURRENCY_FORMAT.format(Math.abs(amount));
    }

    // Format as expense (negative): -Rs. 1,200.00
    public static String formatExpense(double amount) {
        return "-" + CURRENCY_SYMBOL + CURRENCY_FORMAT.format(Math.abs(amount));
    }

    // Parse currency string back to double
    public static double parseCurrency(String currencyString) {
        if (currencyString == null || currencyString.isEmpty()) {
            return 0.0;
        }
        // Every + and - is stripped, so -Rs. 1,200.00 parses to 1200.0 and is never negative.
        // Unparseable text gives 0.0 instead of throwing.
        try {
            // Remove currency symbol, commas, and signs
            String cleaned = currencyString.replace("Rs.", "")
                    .replace("Rs", "")
                    .replace(",", "")
                    .replace("+", "")
                    .replace("-", "")
                    .trim();
            return Double.parseDouble(cleaned);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    // Format number only (without currency): 45,290.00
    public static String formatNumber(double amount) {
        return CURRENCY_FORMAT.format(amount);
    }

    // Format percentage: 71.0%
    public static String formatPercentage(double percentage) {
        // The value is taken as already in percent: 71.04 prints 71.0%, not 7104%.
        DecimalFormat percentFormat = new DecimalFormat("#0.0");
        return percentFormat.format(percentage) + "%";
    }
}
