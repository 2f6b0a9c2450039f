/*
 * Turns report data into a list of text lines (header, totals, one line per transaction), converts
 * them to PDF bytes in toPdf and writes those bytes to a new timestamped file in the cache's
 * reports folder. toPdf splits the lines into fixed-height pages and escapes each line. It then
 * emits the objects in number order while recording their byte offsets, and ends with the
 * cross-reference table. sharePdf offers such a file to other apps through a FileProvider URI.
 */
package com.example.moneymanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.moneymanager.models.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a report as an A4 PDF into the cache's reports folder: title, user, period, totals and
 * one row per transaction, continuing on new pages as needed. The PDF is written directly, as
 * plain text in Helvetica, because android.graphics.pdf.PdfDocument needs native code that the
 * app's Robolectric host lacks.
 */
public class PdfGenerator {

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int LINE_HEIGHT = 18;
    /**
     * (842 - 80) / 18 = 42 lines per page; integer division leaves 6 points unused.
     */
    private static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LINE_HEIGHT;

    /** Returns the written file, or null when it could not be written. */
    public static File generateReportPdf(Context context, String userName, String title,
                                         String startDate, String endDate, double income,
                                         double expense, double net, List<Transaction> transactions) {
        List<String> lines = new ArrayList<>();
        lines.add("Money Manager Report: " + title);
        lines.add("User: " + userName);
        lines.add("Period: " + startDate + " - " + endDate);
        lines.add("");
        lines.add("Total income: " + CurrencyUtils.formatCurrency(income));
        lines.add("Total expense: " + CurrencyUtils.formatCurrency(expense));
        lines.add("Net balance: " + CurrencyUtils.formatCurrency(net));
        lines.add("");
        lines.add("Transactions");
        if (transactions != null) {
            for (Transaction t : transactions) {
                // The note and its two-space separator appear only when the note is non-null and
                // non-empty.
                String note = t.getNote() != null && !t.getNote().isEmpty() ? "  " + t.getNote() : "";
                lines.add(DateUtils.formatForDisplay(t.getDate()) + "  " + t.getCategoryName() + "  "
                        + CurrencyUtils.formatCurrencyWithSign(t.getAmount(), t.getType()) + note);
            }
        }

        File dir = new File(context.getCacheDir(), "reports");
        File file = new File(dir, "report_" + System.currentTimeMillis() + ".pdf");
        // Returns null when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toPdf(lines));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page.
     * The first line is the title, set larger.
     */
    private static byte[] toPdf(List<String> lines) throws IOException {
        // Ceiling division: 49 lines give (49 + 41) / 42 = 2 pages; the max keeps one page for an
        // empty list.
        int pageCount = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Objects 1 to 3 are fixed, so page p is object 4 + 2p and its content stream is 5 + 2p,
        // matching the order in which the loop below adds them.
        for (int p = 0; p < pageCount; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pageCount; p++) {
            StringBuilder content = new StringBuilder("BT\n");
            // y drops by one line before each draw, so the baselines run from 784 down to 46 for
            // the 42nd line, still above the bottom margin.
            int y = PAGE_HEIGHT - MARGIN;
            int end = Math.min(lines.size(), (p + 1) * LINES_PER_PAGE);
            for (int i = p * LINES_PER_PAGE; i < end; i++) {
                y -= LINE_HEIGHT;
                // Only the first line overall, the title, is set at 16 points; Tm gives every line
                // its own absolute position.
                content.append("/F1 ").append(i == 0 ? 16 : 11).append(" Tf 1 0 0 1 ").append(MARGIN)
                        .append(' ').append(y).append(" Tm (").append(escape(lines.get(i))).append(") Tj\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            // Length must be the stream's byte count, so it is measured in the same ISO-8859-1
            // encoding the object is written in.
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length
                    + " >>\nstream\n" + content + "\nendstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before writing, so it points at the object's header, as the xref
            // table needs.
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // startxref below must point at this byte, where the xref keyword starts.
        int xref = out.size();
        StringBuilder trailer = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, 'n', then a
        // space and a newline.
        for (int offset : offsets) trailer.append(String.format("%010d 00000 n \n", offset));
        trailer.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(trailer.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** Escapes PDF string delimiters; characters outside Latin-1 become '?'. */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            // A backslash or parenthesis would break a PDF string literal, so each one gets a
            // backslash: 'Rent (May)' becomes 'Rent \(May\)'.
            if (c == '\\' || c == '(' || c == ')') escaped.append('\\');
            escaped.append(c < 256 ? c : '?');
        }
        return escaped.toString();
    }

    public static void sharePdf(Context context, File pdfFile) {
        // getUriForFile fails unless a FileProvider with this authority is configured to cover the
        // file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Share Report"));
    }
}
