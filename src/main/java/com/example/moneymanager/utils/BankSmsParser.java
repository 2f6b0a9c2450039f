/*
 * Turns the text of a bank SMS into an amount, an INCOME or EXPENSE direction and a short
 * description. It returns null when the body is blank, contains OTP wording, has no transaction
 * keyword or yields no positive amount. parse applies those filters in order and then calls
 * extractAmount, which tries four regex shapes in a fixed order. Each candidate number goes
 * through validateAndParse, which rejects numbers inside dates or after account and reference
 * labels. extractDescription then looks for a merchant or sender name and otherwise falls back to
 * the sender address or a generic label. The patterns are compiled once and are the class's only
 * state.
 */
package com.example.moneymanager.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BankSmsParser {

    // A robust regex for amount. Matches amounts like: 1,234.56, 1,50,000.00, 1234.56, 500.00, 50
    private static final String AMOUNT_REGEX = "(?:[0-9]{1,3}(?:,[0-9]{2})*(?:,[0-9]{3})+(?:\\.[0-9]{1,2})?|[0-9]{1,6}(?:\\.[0-9]{1,2})?)";

    // OTP detection patterns
    private static final Pattern OTP_PATTERN = Pattern.compile(
            "(?i)\\b(otp|one\\s*time\\s*password|verification\\s*code|secret\\s*code|is\\s*your\\s*code)\\b"
    );

    // Expense keywords. Credit card starts where the income word credit does, and a tie stays
    // EXPENSE, so a card spending alert is not taken for income.
    private static final Pattern EXPENSE_KEYWORD_PATTERN = Pattern.compile(
            "(?i)\\b(debited|debit|spent|paid|withdrawn|withdrawal|purchase|purchased|deducted|" +
            "transfer\\s*to|transferred\\s*to|txn|payment\\s*to|sent\\s*to|credit\\s*card)\\b"
    );

    // Income keywords
    private static final Pattern INCOME_KEYWORD_PATTERN = Pattern.compile(
            "(?i)\\b(credited|credit|deposited|deposit|received|transfer\\s*from|" +
            "transferred\\s*from|refund|refunded|salary|cashback)\\b"
    );

    // Amount patterns
    // Prefix: Rs. 1,200.00 or INR500
    private static final Pattern AMOUNT_PREFIX_PATTERN = Pattern.compile(
            "(?i)(?:(?:Rs\\.?|INR|LKR|USD|\\$|EUR|\\u20AC|GBP|\\u00A3|AED|amt\\.?|amount(?:\\s+of)?)\\s*[:.]?\\s*)(" + AMOUNT_REGEX + ")\\b"
    );

    // Suffix: 1,200.50 Rs.
    private static final Pattern AMOUNT_SUFFIX_PATTERN = Pattern.compile(
            "(?i)\\b(" + AMOUNT_REGEX + ")\\s*(?:Rs\\.?|INR|LKR|USD|\\$|EUR|\\u20AC|GBP|\\u00A3|AED)\\b"
    );

    // Approximate number adjacent to transaction verbs: "debited INR 50" or "debited of 1200" or "debited : 1200"
    private static final Pattern AMOUNT_AFTER_VERB_PATTERN = Pattern.compile(
            "(?i)\\b(?:debited|debit|spent|paid|withdrawn|purchase|purchased|deducted|transfer\\s*to|transferred\\s*to|credited|credit|deposited|deposit|received|transfer\\s*from|transferred\\s*from|refund|salary)\\s+(?:for|of|with|amount\\s*of)?\\s*[:.]?\\s*\\b(" + AMOUNT_REGEX + ")\\b"
    );

    /**
     * Matches a number followed by an optional has been, is or was and then a transaction verb, as
     * in 500.00 has been debited. The number must be comma-grouped or have at most six plain
     * digits; the word boundaries keep a seven-digit run such as 1234567 from matching in part.
     */
    private static final Pattern AMOUNT_BEFORE_VERB_PATTERN = Pattern.compile(
            "(?i)\\b(" + AMOUNT_REGEX + ")\\b\\s+(?:has\\s*been\\s*|is\\s*|was\\s*)?(?:debited|debit|spent|paid|withdrawn|purchase|purchased|deducted|transfer\\s*to|transferred\\s*to|credited|credit|deposited|deposit|received|transfer\\s*from|transferred\\s*from|refund|salary)\\b"
    );

    // Exclusion prefix patterns to skip account numbers or reference numbers
    private static final Pattern ACCOUNT_OR_REF_PREFIX = Pattern.compile(
            "(?i)(?:a\\/c|acc|ac|account|card|ending|chq|cheque|ref|utr|no|number)\\s*(?:no\\.?)?\\s*[:.]?\\s*$"
    );

    // Extract Description paths
    private static final Pattern MERCHANT_EXPENSE_PATTERN = Pattern.compile(
            "(?i)(?:at|to|towards|vpa|in\\s*favour\\s*of|info\\s*[:*]|paid\\s*to)\\s+([A-Za-z0-9\\s.&'\\-_]{2,32}?)(?=\\s+(?:on|using|via|ref|bal|avl|avail|card|a\\/c|ending|at|\\.|,|$))"
    );

    /**
     * The income counterpart of the merchant pattern. It captures 2 to 32 characters after from or
     * by and stops at the shortest span followed by whitespace and a keyword such as on, ref or
     * a/c. For example, received from ABC Stores on gives ABC Stores.
     */
    private static final Pattern SENDER_INCOME_PATTERN = Pattern.compile(
            "(?i)(?:from|by)\\s+([A-Za-z0-9\\s.&'\\-_]{2,32}?)(?=\\s+(?:on|using|via|ref|bal|avl|avail|card|a\\/c|ending|to|\\.|,|$))"
    );

    /**
     * The private constructor keeps the class static-only.
     */
    private BankSmsParser() {
    }

    /**
     * senderAddress is used only for the fallback description and may be null.
     */
    public static ParsedTransaction parse(String senderAddress, String messageBody) {
        if (messageBody == null || messageBody.trim().isEmpty()) {
            return null;
        }

        // The trimmed body is matched against and is also stored as the raw message.
        String cleanBody = messageBody.trim();

        // 1. OTP and non-financial message filtering
        if (OTP_PATTERN.matcher(cleanBody).find()) {
            // Any OTP-like phrase rejects the whole message, even one that also reports a debit.
            return null;
        }

        // 2. Determine type direction using positional locator approach
        boolean hasExpense = EXPENSE_KEYWORD_PATTERN.matcher(cleanBody).find();
        boolean hasIncome = INCOME_KEYWORD_PATTERN.matcher(cleanBody).find();

        // A message must name at least one debit- or credit-style verb to count as a transaction.
        if (!hasExpense && !hasIncome) {
            return null;
        }

        // EXPENSE is the default; it also covers the case where only expense words appear.
        String type = "EXPENSE";
        // When both word sets occur, the earlier one wins. For example, in Refund of Rs 200 for
        // purchase, Refund sits at index 0, before purchase, so the message is INCOME.
        if (hasExpense && hasIncome) {
            // Resolve conflict based on earliest verb occurrence index
            Matcher matcherExpense = EXPENSE_KEYWORD_PATTERN.matcher(cleanBody);
            int indexExpense = matcherExpense.find() ? matcherExpense.start() : Integer.MAX_VALUE;

            Matcher matcherIncome = INCOME_KEYWORD_PATTERN.matcher(cleanBody);
            int indexIncome = matcherIncome.find() ? matcherIncome.start() : Integer.MAX_VALUE;

            // Only a strictly earlier income word switches the type to INCOME.
            if (indexIncome < indexExpense) {
                type = "INCOME";
            }
        } else if (hasIncome && !hasExpense) {
            type = "INCOME";
        }

        // 3. Smart amount extraction
        Double amount = extractAmount(cleanBody);
        // validateAndParse already drops non-positive values, so in practice this rejects the case
        // where no amount was found.
        if (amount == null || amount <= 0) {
            return null;
        }

        // 4. Description extraction
        String description = extractDescription(cleanBody, type, senderAddress);

        return new ParsedTransaction(amount, type, description, cleanBody);
    }

    /**
     * Returns the first candidate that passes validation. Every match of one pattern is tried
     * before the next pattern, so an amount marked with a currency anywhere in the text beats a
     * bare number next to a verb.
     */
    private static Double extractAmount(String body) {
        // Order of strict matching precedence
        // 1. Prefix (e.g. Rs. 500, INR 100)
        Matcher prefix = AMOUNT_PREFIX_PATTERN.matcher(body);
        // For example, in A/c no. 1234 debited with INR 500.00, this loop returns 500.00 after
        // INR, and 1234 is never considered.
        while (prefix.find()) {
            // The bounds of group 1 are passed so that the checks look at the characters around
            // the number itself, not around the currency marker.
            Double val = validateAndParse(body, prefix.start(1), prefix.end(1), prefix.group(1));
            if (val != null) return val;
        }

        // 2. Suffix (e.g. 500 Rs.)
        Matcher suffix = AMOUNT_SUFFIX_PATTERN.matcher(body);
        while (suffix.find()) {
            Double val = validateAndParse(body, suffix.start(1), suffix.end(1), suffix.group(1));
            if (val != null) return val;
        }

        // 3. Approximate amount before transaction verb (e.g. "500 debited")
        Matcher beforeVerb = AMOUNT_BEFORE_VERB_PATTERN.matcher(body);
        while (beforeVerb.find()) {
            Double val = validateAndParse(body, beforeVerb.start(1), beforeVerb.end(1), beforeVerb.group(1));
            if (val != null) return val;
        }

        // 4. Approximate amount after transaction verb (e.g. "debited for amount of 500")
        Matcher afterVerb = AMOUNT_AFTER_VERB_PATTERN.matcher(body);
        while (afterVerb.find()) {
            Double val = validateAndParse(body, afterVerb.start(1), afterVerb.end(1), afterVerb.group(1));
            if (val != null) return val;
        }

        return null;
    }

    /**
     * Rejects a number that touches a slash or hyphen on either side, such as 12 in 12/05 or 500
     * in 500-123. It also rejects a number that directly follows an account or reference label.
     */
    private static Double validateAndParse(String fullText, int matchStart, int matchEnd, String amountStr) {
        // Enforce structural separators: do not parse if part of a date or account/card reference structure
        if (matchStart > 0) {
            char preChar = fullText.charAt(matchStart - 1);
            if (preChar == '/' || preChar == '-') {
                return null; // part of a date or account number
            }
        }
        if (matchEnd < fullText.length()) {
            char postChar = fullText.charAt(matchEnd);
            if (postChar == '/' || postChar == '-') {
                return null; // part of a date or account number
            }
        }

        // Verify the prefix text is not explicitly denoted as an account/reference number
        int contextStart = Math.max(0, matchStart - 25);
        String textBefore = fullText.substring(contextStart, matchStart).trim();
        if (ACCOUNT_OR_REF_PREFIX.matcher(textBefore).find()) {
            return null;
        }

        try {
            // Commas are treated purely as group separators: 1,234.56 becomes 1234.56.
            double val = Double.parseDouble(amountStr.replace(",", "").trim());
            // A zero such as 0.00 returns null, so the caller moves on to the next candidate.
            return val > 0 ? val : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String extractDescription(String body, String type, String senderAddress) {
        // For expenses, the capture is 2 to 32 characters after at, to, vpa, paid to and similar
        // words, ended at the shortest span followed by whitespace and a word such as on, via or
        // ref. For example, spent Rs 250 at ABC Stores on gives ABC Stores.
        Pattern targetPattern = "EXPENSE".equals(type) ? MERCHANT_EXPENSE_PATTERN : SENDER_INCOME_PATTERN;
        Matcher matcher = targetPattern.matcher(body);

        // Only the first match is used. If it is one of the account phrases, no later match is
        // tried and the fallback applies.
        if (matcher.find()) {
            String match = matcher.group(1);
            if (match != null && !match.trim().isEmpty()) {
                String clean = match.trim();
                // Ignore noise account references
                if (!clean.equalsIgnoreCase("your acc") && !clean.equalsIgnoreCase("your account") && !clean.equalsIgnoreCase("account") && !clean.equalsIgnoreCase("a/c")) {
                    return clean;
                }
            }
        }

        if (senderAddress != null && !senderAddress.trim().isEmpty()) {
            // For example, a sender of VK-BANK gives Bank Alert (VK-BANK).
            return "Bank Alert (" + senderAddress.trim() + ")";
        }
        return "EXPENSE".equals(type) ? "Card / Online Payment" : "Bank Deposit";
    }

    /**
     * The result of parse. Its amount is positive and its type is INCOME or EXPENSE, because parse
     * returns null in every other case.
     */
    public static class ParsedTransaction {
        private final double amount;
        private final String type;
        private final String description;
        private final String rawMessage;

        public ParsedTransaction(double amount, String type, String description, String rawMessage) {
            this.amount = amount;
            this.type = type;
            this.description = description;
            this.rawMessage = rawMessage;
        }

        public double getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getRawMessage() {
            return rawMessage;
        }
    }
}
