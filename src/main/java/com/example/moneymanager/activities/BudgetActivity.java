/*
 * Lists the user's budgets, with the amount spent against each and a card totalling all of them.
 * loadBudgets observes the budget list from BudgetViewModel and hands every non-empty emission to
 * calculateBudgetSpending. That method looks up spending per budget on a background executor, then
 * fills the adapter and the totals card on the UI thread. Tapping a budget opens an edit/delete
 * dialog, with deletion going back through the view model. The bottom bar switches to the other
 * main screens and finishes this one.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.R;
import com.example.moneymanager.adapters.BudgetAdapter;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Budget;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.viewmodel.BudgetViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Budget Activity — displays budget overview and spending per budget.
 */
public class BudgetActivity extends AppCompatActivity {

    private BudgetViewModel budgetViewModel;
    private SessionManager sessionManager;

    private MaterialCardView cardOverallBudget;
    private TextView tvTotalBudgetAmount, tvTotalBudgetSpent, tvTotalBudgetRemaining;
    private RecyclerView rvBudgets;
    private LinearLayout layoutEmptyState;
    private FloatingActionButton fabAddBudget;
    private MaterialButton btnEmptyAddBudget;
    private BottomNavigationView bottomNavigation;
    private BudgetAdapter budgetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);

        sessionManager = new SessionManager(this);
        // Calling finish inside onCreate makes Android skip onStart and onResume, so returning
        // before the views are bound keeps onResume from reaching a null bottomNavigation.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }

        budgetViewModel = new ViewModelProvider(this).get(BudgetViewModel.class);

        initViews();
        setupRecyclerView();
        setupActions();
        setupBottomNavigation();
        loadBudgets();
    }

    private void initViews() {
        cardOverallBudget = findViewById(R.id.card_overall_budget);
        tvTotalBudgetAmount = findViewById(R.id.tv_total_budget_amount);
        tvTotalBudgetSpent = findViewById(R.id.tv_total_budget_spent);
        tvTotalBudgetRemaining = findViewById(R.id.tv_total_budget_remaining);
        rvBudgets = findViewById(R.id.rv_budgets);
        layoutEmptyState = findViewById(R.id.layout_empty_state);
        btnEmptyAddBudget = findViewById(R.id.btn_empty_add_budget);
        fabAddBudget = findViewById(R.id.fab_add_budget);
        bottomNavigation = findViewById(R.id.bottom_navigation);
    }

    private void setupRecyclerView() {
        // Item taps pass the tapped Budget to showBudgetOptionsDialog.
        budgetAdapter = new BudgetAdapter(this::showBudgetOptionsDialog);
        rvBudgets.setLayoutManager(new LinearLayoutManager(this));
        rvBudgets.setAdapter(budgetAdapter);
    }

    private void setupActions() {
        fabAddBudget.setOnClickListener(v ->
                startActivity(new Intent(this, AddBudgetActivity.class)));
        btnEmptyAddBudget.setOnClickListener(v ->
                startActivity(new Intent(this, AddBudgetActivity.class)));
    }

    private void loadBudgets() {
        int userId = sessionManager.getUserId();
        // The observer runs on each emission while the screen is at least started, and every
        // non-empty list triggers a fresh spending calculation.
        budgetViewModel.getAllBudgets(userId).observe(this, budgets -> {
            if (budgets != null && !budgets.isEmpty()) {
                // The adapter is not filled here; calculateBudgetSpending sets the budgets and
                // their spent amounts together once the lookups finish.
                calculateBudgetSpending(userId, budgets);
                rvBudgets.setVisibility(View.VISIBLE);
                cardOverallBudget.setVisibility(View.VISIBLE);
                layoutEmptyState.setVisibility(View.GONE);
            } else {
                // A null or empty list hides the list and the totals card and shows the empty
                // state; the adapter keeps whatever rows it last held.
                rvBudgets.setVisibility(View.GONE);
                cardOverallBudget.setVisibility(View.GONE);
                layoutEmptyState.setVisibility(View.VISIBLE);
            }
        });
    }

    private void calculateBudgetSpending(int userId, List<Budget> budgets) {
        // getSpentAmount is called synchronously once per budget, so the whole loop runs on
        // AppDatabase.databaseWriteExecutor to keep those lookups off the main thread.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            // Keyed by budget ID so the adapter can match each row to its spent amount.
            Map<Integer, Double> spentMap = new HashMap<>();
            double totalAmount = 0;
            double totalSpent = 0;

            for (Budget budget : budgets) {
                // Spending is looked up by user, by the budget's category, and between its start
                // and end dates.
                double spent = budgetViewModel.getSpentAmount(
                        userId, budget.getCategoryId(),
                        budget.getStartDate(), budget.getEndDate());
                spentMap.put(budget.getBudgetId(), spent);
                totalAmount += budget.getAmount();
                totalSpent += spent;
            }

            // Copied into effectively final locals so the UI lambda below can capture them.
            double finalTotalAmount = totalAmount;
            double finalTotalSpent = totalSpent;
            // Example: budgets of 500 and 300 with 200 and 450 spent give totals of 800 and 650
            // and a remaining 150. Remaining can go negative: 1000 budgeted and 1200 spent gives
            // -200.
            double finalTotalRemaining = totalAmount - totalSpent;

            // Views may only be changed on the UI thread, so the results are posted back here.
            runOnUiThread(() -> {
                budgetAdapter.setBudgets(budgets);
                budgetAdapter.setSpentAmounts(spentMap);

                // Update overall budget card
                tvTotalBudgetAmount.setText(CurrencyUtils.formatCurrency(finalTotalAmount));
                tvTotalBudgetSpent.setText(CurrencyUtils.formatCurrency(finalTotalSpent));
                tvTotalBudgetRemaining.setText(
                        CurrencyUtils.formatCurrency(Math.max(finalTotalRemaining, 0)));
            });
        });
    }

    private void showBudgetOptionsDialog(Budget budget) {
        String[] options = {"Edit", "Delete"};
        new MaterialAlertDialogBuilder(this)
                .setTitle(budget.getCategoryName() + " Budget")
                .setItems(options, (dialog, which) -> {
                    // which is the index into options, so 0 is Edit and 1 is Delete.
                    if (which == 0) {
                        // Edit — open AddBudgetActivity with budget ID
                        Intent intent = new Intent(this, AddBudgetActivity.class);
                        // AddBudgetActivity is started without extras for a new budget and with
                        // EXTRA_BUDGET_ID to edit an existing one.
                        intent.putExtra(AddBudgetActivity.EXTRA_BUDGET_ID, budget.getBudgetId());
                        startActivity(intent);
                    } else if (which == 1) {
                        confirmDeleteBudget(budget);
                    }
                })
                .show();
    }

    private void confirmDeleteBudget(Budget budget) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.delete_budget_title)
                .setMessage(R.string.delete_budget_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // The deletion goes through the view model once the user confirms; the Cancel
                    // button has a null listener, which just dismisses the dialog.
                    budgetViewModel.delete(budget);
                    Toast.makeText(this, R.string.budget_deleted, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void setupBottomNavigation() {
        // The tab is selected before the listener is attached, so it is only highlighted and no
        // navigation runs.
        bottomNavigation.setSelectedItemId(R.id.nav_budget);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_budget) {
                return true; // already here
            } else if (id == R.id.nav_home) {
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return true;
            } else if (id == R.id.nav_transactions) {
                startActivity(new Intent(this, TransactionsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return true;
            } else if (id == R.id.nav_reports) {
                startActivity(new Intent(this, ReportsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return true;
            } else if (id == R.id.nav_settings) {
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the highlighted tab on return; the listener's own nav_budget branch returns true
        // without navigating.
        bottomNavigation.setSelectedItemId(R.id.nav_budget);
    }
}
