/*
 * Checks the reports screen against four rows dated at this month's start plus one from 2020 that
 * the month's figures must leave out. It covers the shown totals, top category, highest expense,
 * pie and bar data, and the PDF export with its share chooser. The second test calls PdfGenerator
 * directly with 100 rows to check that the output spans several pages.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.moneymanager.activities.ReportsActivity;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.PdfGenerator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ReportsTest extends AppTest {

    @Test
    public void monthReportShowsTotalsInsightsChartsAndExportsPdf() throws Exception {
        int userId = register("asha@example.com", "secret1");
        String monthStart = DateUtils.getStartOfMonth();
        addTransaction(userId, "INCOME", 3000, "Salary", monthStart, "Pay");
        addTransaction(userId, "EXPENSE", 500, "Food", monthStart, "Market");
        addTransaction(userId, "EXPENSE", 300, "Food", monthStart, "Cafe");
        addTransaction(userId, "EXPENSE", 1200, "Bills", monthStart, "Rent");
        addTransaction(userId, "EXPENSE", 7000, "Bills", "2020-02-02", "Old rent");

        Activity reports = StartApp.launch(new Intent(app, ReportsActivity.class));
        // Expense is 500 + 300 + 1200 = 2000, without the 2020 rent of 7000; waiting on this field
        // gives the load time to finish before the other fields are read.
        await(() -> text(reports, R.id.tv_report_expense).equals(CurrencyUtils.formatCurrency(2000)));
        assertEquals(CurrencyUtils.formatCurrency(3000), text(reports, R.id.tv_report_income));
        // Income minus expense: 3000 - 2000 = 1000.
        assertEquals(CurrencyUtils.formatCurrency(1000), text(reports, R.id.tv_report_net_balance));
        // Bills (1200) beats Food (500 + 300 = 800), and the single largest expense is the 1200
        // rent.
        assertEquals("Bills", text(reports, R.id.tv_report_top_category));
        assertEquals(CurrencyUtils.formatCurrency(1200), text(reports, R.id.tv_report_highest_expense));

        // One slice per expense category, largest first: Bills 1200, then Food 800.
        List<PieEntry> slices = ((PieChart) reports.findViewById(R.id.chart_pie)).getData().getDataSet().getEntries();
        assertEquals(2, slices.size());
        assertEquals("Bills", slices.get(0).getLabel());
        assertEquals(1200f, slices.get(0).getY(), 0.01);
        assertEquals(800f, slices.get(1).getY(), 0.01);
        BarChart bars = reports.findViewById(R.id.chart_bar);
        // Bar 0 is the month's income and bar 1 its expense.
        assertEquals(3000f, bars.getData().getDataSet().getEntries().get(0).getY(), 0.01);
        assertEquals(2000f, bars.getData().getDataSet().getEntries().get(1).getY(), 0.01);

        reports.findViewById(R.id.btn_export_pdf).performClick();
        File dir = new File(app.getCacheDir(), "reports");
        // Export finishes later, so the test waits for one file in the reports folder and for the
        // button to be enabled again.
        await(() -> dir.listFiles() != null && dir.listFiles().length == 1
                && reports.findViewById(R.id.btn_export_pdf).isEnabled());
        // ISO-8859-1 maps each byte to one char, so binary bytes survive and the text operators
        // can be searched.
        String pdf = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("(Total income: " + CurrencyUtils.formatCurrency(3000) + ")"));
        assertTrue(pdf.contains("(Net balance: " + CurrencyUtils.formatCurrency(1000) + ")"));
        // A row line is category, signed amount and note joined by two spaces, with the closing
        // parenthesis ending the PDF string.
        assertTrue(pdf.contains("Bills  " + CurrencyUtils.formatCurrencyWithSign(1200, "EXPENSE") + "  Rent)"));
        assertFalse(pdf.contains("Old rent"));
        Intent share = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void longReportContinuesOnNewPages() throws Exception {
        List<Transaction> rows = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            rows.add(new Transaction(1, 0, i, "EXPENSE", "2026-12-01", "Cash", "row " + i, "Food", ""));
        }
        File file = PdfGenerator.generateReportPdf(app, "Asha", "This Month", "01 Dec 2026", "31 Dec 2026",
                0, 5050, -5050, rows);
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // 9 heading lines and 100 rows make 109 lines, 42 to a page.
        assertTrue(pdf.contains("/Count 3 "));
        // The last row must still appear, so no row is lost at the page breaks.
        assertTrue(pdf.contains("  row 100) Tj"));
        assertTrue(pdf.endsWith("%%EOF\n"));
    }
}
