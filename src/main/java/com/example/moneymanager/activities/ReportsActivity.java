/*
 * Shows an income and expense report for the logged-in user over a chosen date range. Selecting a
 * tab or picking custom dates sets startDate, endDate and the period title, then calls
 * loadReportData. loadReportData queries the view model on the database executor and posts the
 * results back to the UI thread. There they fill the summary text views, an expense-by-category
 * pie chart and an income-versus-expense bar chart. The totals and transactions from the latest
 * load stay in fields, and the PDF export button passes them to PdfGenerator. The bottom
 * navigation opens another screen and finishes this one.
 */
package com.example.moneymanager.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.database.TransactionDao;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.PdfGenerator;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.viewmodel.ReportViewModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends AppCompatActivity {
    private ReportViewModel reportViewModel;
    private SessionManager sessionManager;

    private TabLayout tabPeriod;
    private MaterialCardView cardCustomDate;
    private TextView tvCustomStartDate, tvCustomEndDate, tvReportPeriodLabel;
    private TextView tvReportNetBalance, tvReportIncome, tvReportExpense;
    private TextView tvReportTopCategory, tvReportHighestExpense;
    private PieChart chartPie;
    private BarChart chartBar;
    private MaterialButton btnExportPdf;
    private BottomNavigationView bottomNavigation;

    /**
     * startDate and endDate hold storage-format strings and start empty. The custom tab treats
     * empty as unset and fills in month-to-date. Every other path sets both before loading.
     * currentPeriodTitle labels both the header and the PDF.
     */
    private String startDate = "", endDate = "", currentPeriodTitle = "This Month";
    /**
     * Written by the background task in loadReportData and read by its UI callback and by the PDF
     * export, so they hold the figures of the most recent load that has run.
     */
    private double currentIncome = 0, currentExpense = 0, currentNetBalance = 0;
    /**
     * Replaced as a whole by each load, so the export sends the transactions returned by the
     * latest query.
     */
    private List<Transaction> currentTransactions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        sessionManager = new SessionManager(this);
        // With no session the screen closes before any view or query is set up, so nothing below
        // runs without a user id.
        if (!sessionManager.isLoggedIn()) { finish(); return; }

        reportViewModel = new ViewModelProvider(this).get(ReportViewModel.class);

        // The order matters. Views must be bound before the setup methods attach listeners, and
        // setupTabs must register its listener before selectMonthlyTab, because selecting the tab
        // is what triggers the first load.
        initViews();
        setupTabs();
        setupCustomDatePickers();
        setupChartsStyle();
        setupPdfExport();
        setupBottomNavigation();

        selectMonthlyTab(); // default
    }

    private void initViews() {
        tabPeriod = findViewById(R.id.tab_period);
        cardCustomDate = findViewById(R.id.card_custom_date);
        tvCustomStartDate = findViewById(R.id.tv_custom_start_date);
        tvCustomEndDate = findViewById(R.id.tv_custom_end_date);
        tvReportPeriodLabel = findViewById(R.id.tv_report_period_label);
        tvReportNetBalance = findViewById(R.id.tv_report_net_balance);
        tvReportIncome = findViewById(R.id.tv_report_income);
        tvReportExpense = findViewById(R.id.tv_report_expense);
        tvReportTopCategory = findViewById(R.id.tv_report_top_category);
        tvReportHighestExpense = findViewById(R.id.tv_report_highest_expense);
        chartPie = findViewById(R.id.chart_pie);
        chartBar = findViewById(R.id.chart_bar);
        btnExportPdf = findViewById(R.id.btn_export_pdf);
        bottomNavigation = findViewById(R.id.bottom_navigation);
    }

    private void setupTabs() {
        tabPeriod.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Tab positions follow the layout order: 0 is week, 1 month, 2 year and 3 custom.
                // Only the custom tab shows the date card.
                cardCustomDate.setVisibility(pos == 3 ? View.VISIBLE : View.GONE);
                switch (pos) {
                    case 0: currentPeriodTitle = "This Week";
                        // The preset ranges always end today, so "This Week" opened on a Wednesday
                        // runs from DateUtils' start of week to that Wednesday.
                        startDate = DateUtils.getStartOfWeek(); endDate = DateUtils.getTodayStorage();
                        loadReportData(); break;
                    case 1: currentPeriodTitle = "This Month";
                        startDate = DateUtils.getStartOfMonth(); endDate = DateUtils.getTodayStorage();
                        loadReportData(); break;
                    case 2: currentPeriodTitle = "This Year";
                        startDate = DateUtils.getStartOfYear(); endDate = DateUtils.getTodayStorage();
                        loadReportData(); break;
                    case 3: currentPeriodTitle = "Custom Period";
                        // Entering custom keeps the range that was last active. For example,
                        // coming from This Year keeps start-of-year to today. Only empty strings,
                        // meaning no range has been set yet, fall back to month-to-date.
                        if (startDate.isEmpty() || endDate.isEmpty()) {
                            startDate = DateUtils.getStartOfMonth(); endDate = DateUtils.getTodayStorage();
                        }
                        tvCustomStartDate.setText(DateUtils.formatForDisplay(startDate));
                        tvCustomEndDate.setText(DateUtils.formatForDisplay(endDate));
                        loadReportData(); break;
                }
            }
            // Reselecting the current tab does nothing, so tapping it again does not reload.
            @Override public void onTabReselected(TabLayout.Tab tab) {}
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
        });
    }

    private void selectMonthlyTab() {
        // Selecting the tab dispatches onTabSelected, which performs the load; a tab that is
        // already selected would get onTabReselected instead. The else branch repeats the month
        // setup directly when no tab exists at index 1.
        TabLayout.Tab tab = tabPeriod.getTabAt(1); // This Month
        if (tab != null) tab.select();
        else { currentPeriodTitle = "This Month"; startDate = DateUtils.getStartOfMonth(); endDate = DateUtils.getTodayStorage(); loadReportData(); }
    }

    private void setupCustomDatePickers() {
        tvCustomStartDate.setOnClickListener(v -> {
            // If startDate is empty or does not parse, the dialog opens on today.
            LocalDate initial = DateUtils.parseStorage(startDate);
            if (initial == null) initial = LocalDate.now();
            new DatePickerDialog(this, (DatePicker view, int y, int m, int d) -> {
                // DatePickerDialog months are zero-based while LocalDate.of takes 1 to 12, so
                // March arrives as m = 2 and becomes 3. The dialog's initial month subtracts one
                // for the same reason.
                startDate = DateUtils.formatForStorage(LocalDate.of(y, m + 1, d));
                tvCustomStartDate.setText(DateUtils.formatForDisplay(startDate));
                // Each pick reloads at once, using the new start and the existing end.
                loadReportData();
            }, initial.getYear(), initial.getMonthValue() - 1, initial.getDayOfMonth()).show();
        });

        tvCustomEndDate.setOnClickListener(v -> {
            LocalDate initial = DateUtils.parseStorage(endDate);
            if (initial == null) initial = LocalDate.now();
            new DatePickerDialog(this, (DatePicker view, int y, int m, int d) -> {
                // Mirrors the start picker: converts the zero-based month, stores the end, updates
                // its label and reloads with the current start.
                endDate = DateUtils.formatForStorage(LocalDate.of(y, m + 1, d));
                tvCustomEndDate.setText(DateUtils.formatForDisplay(endDate));
                loadReportData();
            }, initial.getYear(), initial.getMonthValue() - 1, initial.getDayOfMonth()).show();
        });
    }

    private void setupChartsStyle() {
        // Pie chart style
        chartPie.getDescription().setEnabled(false);
        // A hole radius of 52 inside a translucent circle of 58 (percent of the radius) draws a
        // ring. setUsePercentValues makes slice values percentages of the total, which the
        // PercentFormatter in updatePieChart displays.
        chartPie.setExtraOffsets(5, 10, 5, 5);
        chartPie.setDragDecelerationFrictionCoef(0.95f);
        chartPie.setDrawHoleEnabled(true);
        chartPie.setHoleColor(Color.TRANSPARENT);
        chartPie.setTransparentCircleRadius(58f);
        chartPie.setHoleRadius(52f);
        chartPie.setEntryLabelColor(Color.DKGRAY);
        chartPie.setEntryLabelTextSize(11f);
        chartPie.setUsePercentValues(true);
        chartPie.getLegend().setWordWrapEnabled(true);

        // Bar chart style
        chartBar.getDescription().setEnabled(false);
        chartBar.setDrawGridBackground(false);
        chartBar.setFitBars(true);
        chartBar.getAxisRight().setEnabled(false);
        XAxis xAxis = chartBar.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Bars sit at x = 0 and x = 1, and IndexAxisValueFormatter maps those positions to these
        // labels. A granularity of 1 keeps exactly one label per bar, matching the two entries
        // built in updateBarChart.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(new String[]{"Income", "Expense"}));
    }

    private void loadReportData() {
        // The label changes straight away on the UI thread, before the new figures arrive.
        tvReportPeriodLabel.setText(currentPeriodTitle + " (" + DateUtils.formatForDisplay(startDate)
                + " – " + DateUtils.formatForDisplay(endDate) + ")");
        // Read on the UI thread and captured by the background task, which uses it for every
        // query.
        int userId = sessionManager.getUserId();

        // The view model calls are synchronous, so they run here, off the main thread. The lambda
        // reads the startDate and endDate fields when it runs, not values captured when it was
        // queued.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            currentIncome = reportViewModel.getIncome(userId, startDate, endDate);
            currentExpense = reportViewModel.getExpense(userId, startDate, endDate);
            // The net can be negative. For example, 1200 income and 1500 expense gives -300, which
            // is shown in the expense colour below.
            currentNetBalance = currentIncome - currentExpense;
            String topCat = reportViewModel.getTopExpenseCategory(userId, startDate, endDate);
            double highest = reportViewModel.getHighestExpense(userId, startDate, endDate);
            List<TransactionDao.CategoryTotal> catTotals = reportViewModel.getExpenseByCategoryGrouped(userId, startDate, endDate);
            currentTransactions = reportViewModel.getTransactionsByDateRangeSync(userId, startDate, endDate);

            // Views may only be touched on the UI thread, so every result is posted back before
            // the text and charts are set.
            runOnUiThread(() -> {
                tvReportIncome.setText(CurrencyUtils.formatCurrency(currentIncome));
                tvReportExpense.setText(CurrencyUtils.formatCurrency(currentExpense));
                tvReportNetBalance.setText(CurrencyUtils.formatCurrency(currentNetBalance));
                tvReportNetBalance.setTextColor(getColor(currentNetBalance >= 0 ? R.color.income : R.color.expense));
                // A null top category, such as when there are no expenses, shows a dash.
                tvReportTopCategory.setText(topCat != null ? topCat : "—");
                tvReportHighestExpense.setText(CurrencyUtils.formatCurrency(highest));
                updatePieChart(catTotals);
                updateBarChart(currentIncome, currentExpense);
            });
        });
    }

    private void updatePieChart(List<TransactionDao.CategoryTotal> totals) {
        // A null or empty list clears the chart and shows the no-data text instead of drawing an
        // empty ring.
        if (totals == null || totals.isEmpty()) {
            chartPie.clear(); chartPie.setNoDataText("No expense data for this period");
            chartPie.invalidate(); return;
        }
        List<PieEntry> entries = new ArrayList<>();
        for (TransactionDao.CategoryTotal ct : totals) {
            // Totals of zero or less are skipped. If every total is non-positive, entries ends up
            // empty and an empty data set is still passed to the chart.
            if (ct.amount > 0) entries.add(new PieEntry((float) ct.amount, ct.categoryName));
        }
        PieDataSet dataSet = new PieDataSet(entries, "Expense Categories");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        // Three built-in palettes are joined into one list. The library reuses colours from the
        // start when there are more slices than colours.
        for (int c : ColorTemplate.MATERIAL_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Passing the chart lets the formatter append a percent sign to the values produced by
        // setUsePercentValues.
        data.setValueFormatter(new PercentFormatter(chartPie));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        chartPie.setData(data);
        chartPie.animateY(800);
        chartPie.invalidate();
    }

    private void updateBarChart(double income, double expense) {
        List<BarEntry> entries = new ArrayList<>();
        // Values are cast to float because chart entries store floats. Income at x = 0 and expense
        // at x = 1 line up with the axis labels and with the colour order set next.
        entries.add(new BarEntry(0f, (float) income));
        entries.add(new BarEntry(1f, (float) expense));
        BarDataSet dataSet = new BarDataSet(entries, "Income vs Expense");
        dataSet.setColors(new int[]{getColor(R.color.income), getColor(R.color.expense)});
        BarData data = new BarData(dataSet);
        data.setBarWidth(0.5f);
        data.setValueTextSize(12f);
        chartBar.setData(data);
        chartBar.animateY(800);
        chartBar.invalidate();
    }

    private void setupPdfExport() {
        btnExportPdf.setOnClickListener(v -> {
            // The button is disabled while the PDF is built so repeated taps cannot start
            // overlapping exports. It is re-enabled on both success and failure.
            btnExportPdf.setEnabled(false);
            btnExportPdf.setText("Generating PDF…");
            AppDatabase.databaseWriteExecutor.execute(() -> {
                // Uses the title, dates, totals and transaction list left in the fields by the
                // latest load, as they stand when this task runs.
                File pdf = PdfGenerator.generateReportPdf(this, sessionManager.getUserName(),
                        currentPeriodTitle,
                        DateUtils.formatForDisplay(startDate),
                        DateUtils.formatForDisplay(endDate),
                        currentIncome, currentExpense, currentNetBalance, currentTransactions);
                runOnUiThread(() -> {
                    btnExportPdf.setEnabled(true);
                    btnExportPdf.setText(R.string.export_pdf);
                    // A null file is treated as failure. Only an existing file is shared.
                    if (pdf != null) {
                        Toast.makeText(this, R.string.pdf_generated, Toast.LENGTH_SHORT).show();
                        PdfGenerator.sharePdf(this, pdf);
                    } else {
                        Toast.makeText(this, R.string.pdf_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        });
    }

    private void setupBottomNavigation() {
        // The selection is set before the listener is attached, so this first call does not go
        // through it.
        bottomNavigation.setSelectedItemId(R.id.nav_reports);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // Already on this screen. Returning true keeps the item highlighted without
            // navigating.
            if (id == R.id.nav_reports) return true;
            else if (id == R.id.nav_home) { startActivity(new Intent(this, MainActivity.class)); overridePendingTransition(0,0); finish(); return true; }
            else if (id == R.id.nav_transactions) { startActivity(new Intent(this, TransactionsActivity.class)); overridePendingTransition(0,0); finish(); return true; }
            else if (id == R.id.nav_budget) { startActivity(new Intent(this, BudgetActivity.class)); overridePendingTransition(0,0); finish(); return true; }
            else if (id == R.id.nav_settings) { startActivity(new Intent(this, SettingsActivity.class)); overridePendingTransition(0,0); finish(); return true; }
            // Unknown ids return false, which leaves the selection unchanged.
            return false;
        });
    }

    @Override
    protected void onResume() { super.onResume(); bottomNavigation.setSelectedItemId(R.id.nav_reports); }
}
