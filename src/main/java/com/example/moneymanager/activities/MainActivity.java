/*
 * Runs the home dashboard for a logged-in user: a greeting and date, income and expense totals
 * with their difference as the balance, and the most recent transactions. onCreate sends a
 * logged-out user to LoginActivity. Otherwise it registers a permission launcher, asks for any
 * missing SMS and notification permissions, schedules reminders and binds the views, and then
 * observeData subscribes to three DashboardViewModel streams. The income and expense observers
 * share the currentIncome and currentExpense fields, from which updateBalance derives the balance.
 * onResume checks AppExpiryManager on every return and, when the trial has expired, shows its
 * dialog instead of refreshing the screen.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.R;
import com.example.moneymanager.adapters.TransactionAdapter;
import com.example.moneymanager.utils.AppExpiryManager;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.ReminderScheduler;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.viewmodel.DashboardViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Dashboard Activity showing financial summary and recent transactions.
 */
public class MainActivity extends AppCompatActivity {

    private TextView tvGreeting, tvUserName, tvDate, tvBalance, tvTotalIncome, tvTotalExpense;
    private RecyclerView rvRecentTransactions;
    private LinearLayout layoutEmptyState;
    private BottomNavigationView bottomNavigation;

    private SessionManager sessionManager;
    private DashboardViewModel dashboardViewModel;
    private TransactionAdapter transactionAdapter;

    /**
     * Latest income and expense values, kept so that either observer can recompute the balance
     * from both; each stays 0 until its stream first emits.
     */
    private double currentIncome = 0;
    private double currentExpense = 0;
    private ActivityResultLauncher<String[]> appPermissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme choice is applied before any screen is created.
        AppCompatDelegate.setDefaultNightMode(new SessionManager(this).isDarkTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManager = new SessionManager(this);
        // navigateToLogin finishes this activity, so Android skips onResume, which would otherwise
        // use views that were never bound.
        if (!sessionManager.isLoggedIn()) {
            navigateToLogin();
            return;
        }
        // At launch, with the lock on, the PIN screen covers the dashboard until it is unlocked.
        if (savedInstanceState == null && isTaskRoot() && sessionManager.isAppLockEnabled()) {
            Intent lockIntent = new Intent(this, AppLockActivity.class);
            lockIntent.putExtra(AppLockActivity.EXTRA_MODE, AppLockActivity.MODE_UNLOCK);
            startActivity(lockIntent);
        }

        // Initialize launcher and request permissions if missing
        initPermissionLauncher();
        checkAndRequestPermissions();

        // Ensure scheduled reminders are refreshed on startup
        ReminderScheduler.scheduleAllReminders(this);

        initViews();
        // setupDashboard creates dashboardViewModel, so it has to run before observeData.
        setupDashboard();
        setupBottomNavigation();
        setupQuickActions();
        observeData();

        int daysLeft = AppExpiryManager.getDaysRemaining(this);
        // Only exactly 1 takes the singular, so 0 reads "0 days".
        String dayStr = daysLeft == 1 ? "day" : "days";
        Toast.makeText(this, "⏳ 7-Day Trial Active (" + daysLeft + " " + dayStr + " left)", Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        tvGreeting = findViewById(R.id.tv_greeting);
        tvUserName = findViewById(R.id.tv_user_name);
        tvDate = findViewById(R.id.tv_date);
        tvBalance = findViewById(R.id.tv_balance);
        tvTotalIncome = findViewById(R.id.tv_total_income);
        tvTotalExpense = findViewById(R.id.tv_total_expense);
        rvRecentTransactions = findViewById(R.id.rv_recent_transactions);
        layoutEmptyState = findViewById(R.id.layout_empty_state);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // Setup RecyclerView
        transactionAdapter = new TransactionAdapter(transaction -> {
            // Each tapped row opens its details, passing the transaction's ID as transaction_id.
            Intent intent = new Intent(this, TransactionDetailsActivity.class);
            intent.putExtra(AddTransactionActivity.EXTRA_TRANSACTION_ID, transaction.getTransactionId());
            startActivity(intent);
        });
        rvRecentTransactions.setLayoutManager(new LinearLayoutManager(this));
        rvRecentTransactions.setAdapter(transactionAdapter);
    }

    private void setupDashboard() {
        tvUserName.setText(sessionManager.getUserName());
        tvGreeting.setText(DateUtils.getGreeting());
        tvDate.setText(DateUtils.getTodayFullDisplay());

        // Allow manual test reminder by clicking the date text
        tvDate.setOnClickListener(v -> triggerTestReminder());

        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
    }

    private void setupQuickActions() {
        MaterialButton btnAddIncome = findViewById(R.id.btn_add_income);
        MaterialButton btnAddExpense = findViewById(R.id.btn_add_expense);

        btnAddIncome.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddTransactionActivity.class);
            // The type extra preselects INCOME or EXPENSE; the empty-state add button further down
            // sends no type.
            intent.putExtra(AddTransactionActivity.EXTRA_TYPE, "INCOME");
            startActivity(intent);
        });

        btnAddExpense.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddTransactionActivity.class);
            intent.putExtra(AddTransactionActivity.EXTRA_TYPE, "EXPENSE");
            startActivity(intent);
        });

        // See All button
        TextView tvSeeAll = findViewById(R.id.tv_see_all);
        tvSeeAll.setOnClickListener(v ->
                startActivity(new Intent(this, TransactionsActivity.class)));

        // Empty state add button
        MaterialButton btnEmptyAdd = findViewById(R.id.btn_empty_add);
        btnEmptyAdd.setOnClickListener(v ->
                startActivity(new Intent(this, AddTransactionActivity.class)));
    }

    private void observeData() {
        int userId = sessionManager.getUserId();

        dashboardViewModel.getTotalIncome(userId).observe(this, income -> {
            // A null total is treated as 0, so formatting and the balance arithmetic never see
            // null.
            currentIncome = income != null ? income : 0;
            tvTotalIncome.setText(CurrencyUtils.formatCurrency(currentIncome));
            // Either observer may fire first; until the other arrives, the balance uses 0 for that
            // side.
            updateBalance();
        });

        dashboardViewModel.getTotalExpense(userId).observe(this, expense -> {
            currentExpense = expense != null ? expense : 0;
            tvTotalExpense.setText(CurrencyUtils.formatCurrency(currentExpense));
            updateBalance();
        });

        dashboardViewModel.getRecentTransactions(userId).observe(this, transactions -> {
            // Only a non-empty list reaches the adapter; a null or empty one just swaps in the
            // empty state and leaves the old rows in the hidden list.
            if (transactions != null && !transactions.isEmpty()) {
                transactionAdapter.setTransactions(transactions);
                rvRecentTransactions.setVisibility(View.VISIBLE);
                layoutEmptyState.setVisibility(View.GONE);
            } else {
                rvRecentTransactions.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateBalance() {
        // The balance is not clamped: income 1500 and expense 2000 shows -500, while income 1500
        // and expense 400 shows 1100.
        double balance = currentIncome - currentExpense;
        tvBalance.setText(CurrencyUtils.formatCurrency(balance));
    }

    private void setupBottomNavigation() {
        // The tab is set before the listener exists, so this only highlights Home.
        bottomNavigation.setSelectedItemId(R.id.nav_home);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                return true;
            } else if (id == R.id.nav_transactions) {
                // Unlike the other main screens, the dashboard does not finish when switching
                // tabs, so it stays beneath them in the back stack.
                startActivity(new Intent(this, TransactionsActivity.class));
                overridePendingTransition(0, 0);
                return true;
            } else if (id == R.id.nav_reports) {
                startActivity(new Intent(this, ReportsActivity.class));
                overridePendingTransition(0, 0);
                return true;
            } else if (id == R.id.nav_budget) {
                startActivity(new Intent(this, BudgetActivity.class));
                overridePendingTransition(0, 0);
                return true;
            } else if (id == R.id.nav_settings) {
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Safety check: verify if trial has expired before showing dashboard
        if (AppExpiryManager.isExpired(this)) {
            // The return skips the tab and greeting refresh and leaves the screen to the expiry
            // dialog.
            AppExpiryManager.showExpiryDialogAndExit(this);
            return;
        }

        bottomNavigation.setSelectedItemId(R.id.nav_home);
        // Greeting and date are recomputed on each return, because the time of day or the date may
        // have changed since onCreate.
        tvGreeting.setText(DateUtils.getGreeting());
        tvDate.setText(DateUtils.getTodayFullDisplay());
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so back from the
        // login screen cannot reach this dashboard.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void initPermissionLauncher() {
        appPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // The result map holds only the permissions that were requested, so one granted
                    // earlier is absent from it: once either SMS permission was asked for, both are
                    // read from their current state.
                    boolean smsGranted = (result.containsKey(android.Manifest.permission.RECEIVE_SMS) || result.containsKey(android.Manifest.permission.READ_SMS))
                            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;

                    // Below API 33, notifications need no runtime permission and count as granted.
                    // On API 33 and up, if POST_NOTIFICATIONS was not in this request, it is
                    // absent from the map and reads as false.
                    boolean notificationsGranted = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        notificationsGranted = Boolean.TRUE.equals(result.getOrDefault(android.Manifest.permission.POST_NOTIFICATIONS, false));
                    }

                    if (smsGranted) {
                        Toast.makeText(this, "SMS auto-expense detection enabled", Toast.LENGTH_SHORT).show();
                    }
                    if (notificationsGranted) {
                        // Reminders are scheduled again once posting is allowed; onCreate has
                        // already scheduled them once.
                        ReminderScheduler.scheduleAllReminders(this);
                    }
                }
        );
    }

    private void checkAndRequestPermissions() {
        List<String> missingPermissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(android.Manifest.permission.RECEIVE_SMS);
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(android.Manifest.permission.READ_SMS);
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is checked
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
        }

        // The system dialog appears only when at least one permission is missing, so a user who
        // has granted them all sees no prompt and the launcher callback never runs.
        if (!missingPermissions.isEmpty()) {
            appPermissionLauncher.launch(missingPermissions.toArray(new String[0]));
        }
    }

    /**
     * Schedules a test reminder to appear in 5 seconds.
     */
    public void triggerTestReminder() {
        // 5 * 1000L gives 5000 as a long, matching the five seconds the toast announces.
        ReminderScheduler.scheduleTestReminder(this, 5 * 1000L);
        Toast.makeText(this, "🔔 Test reminder scheduled (will pop up in 5 seconds)...", Toast.LENGTH_SHORT).show();
    }
}
