package com.example.moneymanager.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.moneymanager.models.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes a report as an A4 PDF into the cache's reports folder: title, user, period, totals and
 * one row per transaction, continuing on new pages as needed.
 */
public class PdfGenerator {

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int LINE_HEIGHT = 18;

    /** Returns the written file, or null when it could not be written. */
    public static File generateReportPdf(Context context, String userName, String title,
                                         String startDate, String endDate, double income,
                                         double expense, double net, List<Transaction> transactions) {
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        paint.setTextSize(12f);
        PageWriter writer = new PageWriter(document, paint);

        writer.line("Money Manager Report: " + title, 18f);
        writer.line("User: " + userName, 12f);
        writer.line("Period: " + startDate + " - " + endDate, 12f);
        writer.line("", 12f);
        writer.line("Total income: " + CurrencyUtils.formatCurrency(income), 12f);
        writer.line("Total expense: " + CurrencyUtils.formatCurrency(expense), 12f);
        writer.line("Net balance: " + CurrencyUtils.formatCurrency(net), 12f);
        writer.line("", 12f);
        writer.line("Transactions", 14f);
        if (transactions != null) {
            for (Transaction t : transactions) {
                String note = t.getNote() != null && !t.getNote().isEmpty() ? "  " + t.getNote() : "";
                writer.line(DateUtils.formatForDisplay(t.getDate()) + "  " + t.getCategoryName() + "  "
                        + CurrencyUtils.formatCurrencyWithSign(t.getAmount(), t.getType()) + note, 11f);
            }
        }
        writer.finish();

        File dir = new File(context.getCacheDir(), "reports");
        File file = new File(dir, "report_" + System.currentTimeMillis() + ".pdf");
        try {
            if (!dir.exists() && !dir.mkdirs()) return null;
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            document.close();
        }
    }

    public static void sharePdf(Context context, File pdfFile) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Share Report"));
    }

    /** Draws lines top to bottom, starting a new page when one is full. */
    private static class PageWriter {
        private final PdfDocument document;
        private final Paint paint;
        private PdfDocument.Page page;
        private int pageNumber = 0;
        private float y;

        PageWriter(PdfDocument document, Paint paint) {
            this.document = document;
            this.paint = paint;
            newPage();
        }

        private void newPage() {
            pageNumber++;
            page = document.startPage(
                    new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
            y = MARGIN;
        }

        void line(String text, float size) {
            if (y + LINE_HEIGHT > PAGE_HEIGHT - MARGIN) {
                document.finishPage(page);
                newPage();
            }
            paint.setTextSize(size);
            Canvas canvas = page.getCanvas();
            canvas.drawText(text, MARGIN, y + size, paint);
            y += Math.max(LINE_HEIGHT, size + 6);
        }

        void finish() {
            document.finishPage(page);
        }
    }
}
