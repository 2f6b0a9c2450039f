/*
 * Lets a logged-in user create a budget for one expense category over a period, or edit a budget
 * whose id arrives in the intent. onCreate binds the views, fills the period and category
 * dropdowns and, in edit mode, loads the stored budget on the database executor before posting its
 * values to the UI thread. The fields selectedPeriod, startDate, endDate and selectedCategory are
 * shared state: the dropdown listeners, the date pickers and both loaders write them. saveBudget
 * reads them to insert a new Budget or update the loaded one, then closes the screen.
 */
package com.example.moneymanager.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Budget;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.utils.ValidationUtils;
import com.example.moneymanager.viewmodel.BudgetViewModel;
import com.example.moneymanager.viewmodel.TransactionViewModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class AddBudgetActivity extends AppCompatActivity {

    /**
     * Intent extra key for the id of a budget to edit; when it is absent, getIntExtra yields -1
     * and the screen runs in add mode.
     */
    public static final String EXTRA_BUDGET_ID = "budget_id";

    private MaterialToolbar toolbar;
    private TextInputLayout tilCategory, tilAmount, tilPeriod, tilStartDate, tilEndDate;
    private AutoCompleteTextView actvCategory, actvPeriod;
    private TextInputEditText etAmount, etStartDate, etEndDate;
    private LinearLayout layoutCustomDates;
    private MaterialButton btnSave;

    private BudgetViewModel budgetViewModel;
    private TransactionViewModel transactionViewModel;
    private SessionManager sessionManager;

    /**
     * -1 means add mode; any other value switches the toolbar title, the save button label and
     * saveBudget to editing.
     */
    private int editBudgetId = -1;
    /**
     * Read on the database executor thread by loadExistingBudget and set on the UI thread; it
     * stays null in add mode and until that load finishes.
     */
    private Budget existingBudget = null;

    /**
     * Kept in the same order as the names in the category dropdown, so a dropdown position indexes
     * straight into this list.
     */
    private List<Category> expenseCategories = new ArrayList<>();
    private Category selectedCategory = null;

    /**
     * Index 0 is Monthly, which matches the default selectedPeriod, the month-range defaults for
     * the dates and the text setupPeriods shows first.
     */
    private final String[] periods = {"Monthly", "Weekly", "Yearly", "Custom"};
    private String selectedPeriod = "Monthly";
    // Default dates to current month
    private String startDate = DateUtils.getStartOfMonth(), endDate = DateUtils.getEndOfMonth();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_budget);

        sessionManager = new SessionManager(this);
        // Without a session there is no user id to load categories or save under, so the screen
        // closes before any view setup.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }

        budgetViewModel = new ViewModelProvider(this).get(BudgetViewModel.class);
        transactionViewModel = new ViewModelProvider(this).get(TransactionViewModel.class);

        editBudgetId = getIntent().getIntExtra(EXTRA_BUDGET_ID, -1);

        // Every setup step after initViews uses the fields it assigns. The category observer and
        // the existing-budget load can finish in either order, so each of them tries to select the
        // category.
        initViews();
        setupToolbar();
        setupPeriods();
        setupDatePickers();
        loadCategories();

        if (editBudgetId != -1) {
            loadExistingBudget(editBudgetId);
        }

        btnSave.setOnClickListener(v -> saveBudget());
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tilCategory = findViewById(R.id.til_budget_category);
        tilAmount = findViewById(R.id.til_budget_amount);
        tilPeriod = findViewById(R.id.til_budget_period);
        tilStartDate = findViewById(R.id.til_start_date);
        tilEndDate = findViewById(R.id.til_end_date);

        actvCategory = findViewById(R.id.actv_budget_category);
        actvPeriod = findViewById(R.id.actv_budget_period);

        etAmount = findViewById(R.id.et_budget_amount);
        etStartDate = findViewById(R.id.et_start_date);
        etEndDate = findViewById(R.id.et_end_date);

        layoutCustomDates = findViewById(R.id.layout_custom_dates);
        btnSave = findViewById(R.id.btn_save_budget);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(editBudgetId != -1 ? R.string.edit_budget : R.string.add_budget);
        }
    }

    private void setupPeriods() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, periods);
        actvPeriod.setAdapter(adapter);
        // Passing false suppresses filtering, so the dropdown keeps listing all periods rather
        // than only those matching the text.
        actvPeriod.setText(periods[0], false);

        // Picking a period re-derives the date range at once, so switching from Monthly to Weekly
        // replaces the month range with the week range before any save.
        actvPeriod.setOnItemClickListener((parent, view, position, id) -> {
            selectedPeriod = periods[position];
            updateDatesForPeriod();
        });
    }

    /**
     * Custom keeps whatever startDate and endDate already hold and only reveals the date fields.
     * Every other value hides them and recomputes both dates from DateUtils, and any unrecognised
     * period falls through to the month range.
     */
    private void updateDatesForPeriod() {
        if ("Custom".equalsIgnoreCase(selectedPeriod)) {
            layoutCustomDates.setVisibility(View.VISIBLE);
            etStartDate.setText(DateUtils.formatForDisplay(startDate));
            etEndDate.setText(DateUtils.formatForDisplay(endDate));
        } else {
            layoutCustomDates.setVisibility(View.GONE);
            if ("Weekly".equalsIgnoreCase(selectedPeriod)) {
                startDate = DateUtils.getStartOfWeek();
                endDate = DateUtils.getEndOfWeek();
            } else if ("Yearly".equalsIgnoreCase(selectedPeriod)) {
                startDate = DateUtils.getStartOfYear();
                endDate = DateUtils.getEndOfYear();
            } else {
                startDate = DateUtils.getStartOfMonth();
                endDate = DateUtils.getEndOfMonth();
            }
        }
    }

    private void setupDatePickers() {
        // Opens on the stored start date, or on today if it cannot be parsed. DatePickerDialog
        // months run 0 to 11 while LocalDate uses 1 to 12, so choosing March yields month 2, which
        // is stored as LocalDate.of(year, 3, day).
        etStartDate.setOnClickListener(v -> {
            LocalDate initial = DateUtils.parseStorage(startDate);
            if (initial == null) initial = LocalDate.now();

            new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                startDate = DateUtils.formatForStorage(LocalDate.of(year, month + 1, dayOfMonth));
                etStartDate.setText(DateUtils.formatForDisplay(startDate));
            }, initial.getYear(), initial.getMonthValue() - 1, initial.getDayOfMonth()).show();
        });

        // Mirrors the start picker for endDate: the storage form goes to the field and the display
        // form to the text box.
        etEndDate.setOnClickListener(v -> {
            LocalDate initial = DateUtils.parseStorage(endDate);
            if (initial == null) initial = LocalDate.now();

            new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                endDate = DateUtils.formatForStorage(LocalDate.of(year, month + 1, dayOfMonth));
                etEndDate.setText(DateUtils.formatForDisplay(endDate));
            }, initial.getYear(), initial.getMonthValue() - 1, initial.getDayOfMonth()).show();
        });
    }

    private void loadCategories() {
        int userId = sessionManager.getUserId();
        // Budgets only use expense categories
        transactionViewModel.getCategoriesByType(userId, "EXPENSE").observe(this, categories -> {
            // The observer can fire again whenever the data changes, so each run rebuilds the
            // names and the adapter and replaces expenseCategories wholesale.
            if (categories != null) {
                expenseCategories = categories;
                List<String> names = new ArrayList<>();
                for (Category c : categories) {
                    names.add(c.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names);
                actvCategory.setAdapter(adapter);

                // If the budget has already loaded, its stored name is shown and the category with
                // the matching id is selected; if no id matches, selectedCategory keeps its
                // earlier value. In add mode the first category is preselected.
                if (existingBudget != null) {
                    actvCategory.setText(existingBudget.getCategoryName(), false);
                    // Find category object
                    for (Category c : expenseCategories) {
                        if (c.getCategoryId() == existingBudget.getCategoryId()) {
                            selectedCategory = c;
                            break;
                        }
                    }
                } else if (!names.isEmpty()) {
                    actvCategory.setText(names.get(0), false);
                    selectedCategory = expenseCategories.get(0);
                }

                // The position maps into expenseCategories because the adapter was built from that
                // list in the same order.
                actvCategory.setOnItemClickListener((parent, view, position, id) -> {
                    selectedCategory = expenseCategories.get(position);
                });
            }
        });
    }

    /**
     * getBudgetById returns the budget directly, so the lookup runs on AppDatabase's executor and
     * the UI changes are posted back with runOnUiThread. If no budget has this id, the form keeps
     * its add-mode values even though the button reads update. Save waits for the load, so it
     * cannot insert a copy or write the default dates over the stored ones.
     */
    private void loadExistingBudget(int budgetId) {
        btnSave.setText(R.string.update_budget);
        btnSave.setEnabled(false);
        AppDatabase.databaseWriteExecutor.execute(() -> {
            Budget loaded = budgetViewModel.getBudgetById(budgetId);
            runOnUiThread(() -> {
                btnSave.setEnabled(true);
                existingBudget = loaded;
                if (existingBudget != null) {
                    etAmount.setText(String.valueOf(existingBudget.getAmount()));
                    selectedPeriod = existingBudget.getPeriod();
                    actvPeriod.setText(selectedPeriod, false);

                    // The stored dates are taken as they are for every period, so a Monthly budget
                    // keeps its saved month unless the user picks a period again.
                    startDate = existingBudget.getStartDate();
                    endDate = existingBudget.getEndDate();
                    // Only Custom reveals the date fields here; for other periods their visibility
                    // is left as the layout set it.
                    if ("Custom".equalsIgnoreCase(selectedPeriod)) {
                        layoutCustomDates.setVisibility(View.VISIBLE);
                        etStartDate.setText(DateUtils.formatForDisplay(startDate));
                        etEndDate.setText(DateUtils.formatForDisplay(endDate));
                    }

                    // Category will be set when categories observer triggers or here
                    if (!expenseCategories.isEmpty()) {
                        actvCategory.setText(existingBudget.getCategoryName(), false);
                        for (Category c : expenseCategories) {
                            if (c.getCategoryId() == existingBudget.getCategoryId()) {
                                selectedCategory = c;
                                break;
                            }
                        }
                    }
                }
            });
        });
    }

    private void saveBudget() {
        // Old errors are cleared first so that only this attempt's problem shows; each check below
        // stops at the first failure.
        tilAmount.setError(null);
        tilCategory.setError(null);

        String amountStr = etAmount.getText() != null ? etAmount.getText().toString().trim() : "";
        String amountError = ValidationUtils.validateBudgetAmount(amountStr);
        if (amountError != null) {
            tilAmount.setError(amountError);
            return;
        }
        double amount = Double.parseDouble(amountStr);

        String categoryNameInput = actvCategory.getText().toString().trim();
        if (categoryNameInput.isEmpty()) {
            tilCategory.setError(getString(R.string.error_category_empty));
            return;
        }

        // Search for category object by name to get ID
        int categoryId = 0;
        // The match ignores case, so typing groceries finds Groceries. When nothing matches,
        // categoryId stays 0 and the typed text is still saved as the name.
        for (Category c : expenseCategories) {
            if (c.getName().equalsIgnoreCase(categoryNameInput)) {
                categoryId = c.getCategoryId();
                selectedCategory = c;
                break;
            }
        }

        int userId = sessionManager.getUserId();

        // The edit id alone does not show that the background load has filled existingBudget, so
        // both conditions are checked.
        if (editBudgetId != -1 && existingBudget != null) {
            existingBudget.setAmount(amount);
            existingBudget.setCategoryId(categoryId);
            existingBudget.setCategoryName(categoryNameInput);
            existingBudget.setPeriod(selectedPeriod);
            existingBudget.setStartDate(startDate);
            existingBudget.setEndDate(endDate);
            budgetViewModel.update(existingBudget);
            Toast.makeText(this, R.string.budget_updated, Toast.LENGTH_SHORT).show();
        } else {
            Budget budget = new Budget(
                    userId,
                    categoryId,
                    amount,
                    selectedPeriod,
                    categoryNameInput,
                    startDate,
                    endDate,
                    DateUtils.getTodayStorage()
            );
            // A second budget for the same category and period is refused; the count runs off the
            // main thread, and the screen closes only once the budget is saved.
            AppDatabase.databaseWriteExecutor.execute(() -> {
                if (budgetViewModel.countByCategoryAndPeriod(userId, budget.getCategoryId(), selectedPeriod) > 0) {
                    runOnUiThread(() -> tilCategory.setError("A budget for this category and period already exists"));
                    return;
                }
                budgetViewModel.insert(budget);
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.budget_saved, Toast.LENGTH_SHORT).show();
                    finish();
                });
            });
            return;
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
