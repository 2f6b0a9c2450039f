/*
 * Lists all of the user's transactions. Typing in the search box searches notes, categories and
 * payment methods; otherwise the type chips and the filter dialog (type, category and a date
 * range) choose what is shown. Tapping a row opens its details.
 */
package com.example.moneymanager.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.R;
import com.example.moneymanager.adapters.TransactionAdapter;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.viewmodel.TransactionViewModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * All-transactions tab. Every change of search text, type chip or dialog filter calls
 * loadTransactions, which swaps the observed LiveData source. The filter fields keep the last
 * applied choices between loads.
 */
public class TransactionsActivity extends AppCompatActivity {

    /**
     * Open bounds that mean no date limit; Reset and an unset custom date fall back to them.
     */
    private static final String ALL_DATES_START = "0000-01-01";
    private static final String ALL_DATES_END = "9999-12-31";

    private TransactionViewModel transactionViewModel;
    private SessionManager sessionManager;
    private TransactionAdapter transactionAdapter;
    private RecyclerView rvTransactions;
    private LinearLayout layoutEmptyState;
    private EditText etSearch;
    private ChipGroup chipGroupType;
    private BottomNavigationView bottomNavigation;

    /**
     * The LiveData observed now, kept so the next load can remove its observer before observing a
     * new one.
     */
    private LiveData<List<Transaction>> currentSource;
    /**
     * One of ALL, INCOME or EXPENSE, as returned by typeForChip.
     */
    private String filterType = "ALL";
    /**
     * -1 means no category filter; loadTransactions applies a category only when the id is above
     * zero.
     */
    private int filterCategoryId = -1;
    private String filterStartDate = ALL_DATES_START;
    private String filterEndDate = ALL_DATES_END;
    /**
     * Latest categories of the user, read by the filter dialog to build the dropdown and to map a
     * picked row to an id.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Kept in a field so checkTypeChip can detach and reattach the same listener.
     */
    private final ChipGroup.OnCheckedChangeListener typeChipListener = (group, checkedId) -> {
        filterType = typeForChip(checkedId, R.id.chip_income, R.id.chip_expense);
        loadTransactions();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        sessionManager = new SessionManager(this);
        // Without a session the screen closes before the view model or any view is used.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }
        transactionViewModel = new ViewModelProvider(this).get(TransactionViewModel.class);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.all_transactions);
        }
        rvTransactions = findViewById(R.id.rv_transactions);
        layoutEmptyState = findViewById(R.id.layout_empty_state);
        etSearch = findViewById(R.id.et_search);
        chipGroupType = findViewById(R.id.chip_group_type);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        FloatingActionButton fabAdd = findViewById(R.id.fab_add_transaction);

        transactionAdapter = new TransactionAdapter(transaction -> {
            Intent intent = new Intent(this, TransactionDetailsActivity.class);
            // The details screen reads the id under AddTransactionActivity's extra key, so both
            // screens share one key.
            intent.putExtra(AddTransactionActivity.EXTRA_TRANSACTION_ID, transaction.getTransactionId());
            startActivity(intent);
        });
        rvTransactions.setLayoutManager(new LinearLayoutManager(this));
        rvTransactions.setAdapter(transactionAdapter);

        // Categories are observed for the activity's life; a null list becomes empty so the dialog
        // never iterates null.
        transactionViewModel.getAllCategories(sessionManager.getUserId())
                .observe(this, list -> categories = list != null ? list : new ArrayList<>());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every edit of the search text, clearing it included, reloads the list; an empty box
            // falls back to the filters.
            @Override public void afterTextChanged(Editable s) { loadTransactions(); }
        });
        chipGroupType.setOnCheckedChangeListener(typeChipListener);
        findViewById(R.id.btn_filter).setOnClickListener(v -> showFilterDialog());
        fabAdd.setOnClickListener(v -> startActivity(new Intent(this, AddTransactionActivity.class)));

        setupBottomNavigation();
        // The first load uses the defaults: all types, no category and all dates.
        loadTransactions();
    }

    /**
     * Any id other than the two type chips, including no chip checked, maps to ALL.
     */
    private static String typeForChip(int checkedId, int incomeChip, int expenseChip) {
        if (checkedId == incomeChip) return "INCOME";
        if (checkedId == expenseChip) return "EXPENSE";
        return "ALL";
    }

    /**
     * Inverse of typeForChip; an unknown type selects the all chip.
     */
    private static int chipForType(String type, int incomeChip, int expenseChip, int allChip) {
        return "INCOME".equals(type) ? incomeChip : "EXPENSE".equals(type) ? expenseChip : allChip;
    }

    /** A search query takes precedence over the type, category and date filter. */
    private void loadTransactions() {
        int userId = sessionManager.getUserId();
        String query = etSearch.getText().toString().trim();
        // Without this the previous source keeps delivering, and results of an older query could
        // overwrite the current list.
        if (currentSource != null) {
            currentSource.removeObservers(this);
        }
        // Search stays in charge until the box is cleared, even after the dialog applies new
        // filters.
        if (!query.isEmpty()) {
            currentSource = transactionViewModel.searchTransactions(userId, query);
        } else if (filterCategoryId > 0) {
            currentSource = transactionViewModel.filterByTypeCategoryAndDate(
                    userId, filterType, filterCategoryId, filterStartDate, filterEndDate);
        } else {
            currentSource = transactionViewModel.filterByTypeAndDate(
                    userId, filterType, filterStartDate, filterEndDate);
        }
        currentSource.observe(this, transactions -> {
            // A null or empty result hides the list and shows the empty-state layout.
            boolean empty = transactions == null || transactions.isEmpty();
            transactionAdapter.setTransactions(transactions);
            rvTransactions.setVisibility(empty ? View.GONE : View.VISIBLE);
            layoutEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        });
    }

    private void showFilterDialog() {
        // The dialog starts from the applied filters: its type chip and category text are preset,
        // but the date chips and custom dates start blank each time.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter_transactions, null);
        ChipGroup dialogType = view.findViewById(R.id.chip_group_type);
        ChipGroup dialogDate = view.findViewById(R.id.chip_group_date);
        MaterialAutoCompleteTextView etCategory = view.findViewById(R.id.et_category);
        TextInputEditText etStart = view.findViewById(R.id.et_start_date);
        TextInputEditText etEnd = view.findViewById(R.id.et_end_date);
        // One-element holders let the lambdas below change local state; a null custom date means
        // none was picked.
        String[] customRange = {null, null};
        // Starts with the applied category, so Apply keeps it when the dropdown is left untouched.
        int[] categoryId = {filterCategoryId};

        dialogType.check(chipForType(filterType, R.id.chip_type_income, R.id.chip_type_expense, R.id.chip_type_all));

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.filter_all));
        for (Category category : categories) {
            names.add(category.getName() + " (" + category.getType() + ")");
            if (category.getCategoryId() == filterCategoryId) {
                // Shows the label of the applied category; passing false keeps setText from
                // filtering or opening the dropdown.
                etCategory.setText(names.get(names.size() - 1), false);
            }
        }
        etCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names));
        etCategory.setOnItemClickListener((parent, v, position, id) ->
                categoryId[0] = position == 0 ? -1 : categories.get(position - 1).getCategoryId());

        etStart.setOnClickListener(v -> pickDate(date -> {
            customRange[0] = date;
            etStart.setText(DateUtils.formatForDisplay(date));
            // Picking a custom date unchecks any date chip, because applyDateChip uses custom
            // dates only when no chip is checked.
            dialogDate.clearCheck();
        }));
        etEnd.setOnClickListener(v -> pickDate(date -> {
            customRange[1] = date;
            etEnd.setText(DateUtils.formatForDisplay(date));
            dialogDate.clearCheck();
        }));

        // The dialog has no built-in buttons; the layout's own Apply and Reset buttons dismiss it.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.filter)
                .setView(view)
                .create();
        view.findViewById(R.id.btn_apply_filter).setOnClickListener(v -> {
            filterType = typeForChip(dialogType.getCheckedChipId(),
                    R.id.chip_type_income, R.id.chip_type_expense);
            filterCategoryId = categoryId[0];
            applyDateChip(dialogDate.getCheckedChipId(), customRange);
            // The screen's type chips are updated before the load so they match the choice made in
            // the dialog.
            checkTypeChip();
            loadTransactions();
            dialog.dismiss();
        });
        view.findViewById(R.id.btn_reset_filter).setOnClickListener(v -> {
            // Reset restores every filter default but leaves the search text as it is.
            filterType = "ALL";
            filterCategoryId = -1;
            filterStartDate = ALL_DATES_START;
            filterEndDate = ALL_DATES_END;
            checkTypeChip();
            loadTransactions();
            dialog.dismiss();
        });
        dialog.show();
    }

    /** A checked date chip wins; without one, the custom dates bound the range on either side. */
    private void applyDateChip(int chipId, String[] customRange) {
        // Today sets start and end to the same value from getStartOfToday.
        if (chipId == R.id.chip_date_today) {
            filterStartDate = DateUtils.getStartOfToday();
            filterEndDate = DateUtils.getStartOfToday();
        } else if (chipId == R.id.chip_date_week) {
            filterStartDate = DateUtils.getStartOfWeek();
            filterEndDate = DateUtils.getEndOfWeek();
        } else if (chipId == R.id.chip_date_month) {
            filterStartDate = DateUtils.getStartOfMonth();
            filterEndDate = DateUtils.getEndOfMonth();
        } else if (chipId == R.id.chip_date_year) {
            filterStartDate = DateUtils.getStartOfYear();
            filterEndDate = DateUtils.getEndOfYear();
        } else {
            // Each missing custom bound falls back to its open constant: picking only a start date
            // gives a range from that date to ALL_DATES_END.
            filterStartDate = customRange[0] != null ? customRange[0] : ALL_DATES_START;
            filterEndDate = customRange[1] != null ? customRange[1] : ALL_DATES_END;
        }
    }

    /** Mirrors the dialog's type on the screen's chips without triggering a second load. */
    private void checkTypeChip() {
        // check would otherwise fire typeChipListener and start a second load with the same
        // values.
        chipGroupType.setOnCheckedChangeListener(null);
        chipGroupType.check(chipForType(filterType, R.id.chip_income, R.id.chip_expense, R.id.chip_all));
        chipGroupType.setOnCheckedChangeListener(typeChipListener);
    }

    /**
     * Receives a picked date already in storage form.
     */
    private interface DateListener {
        void onDate(String storageDate);
    }

    private void pickDate(DateListener listener) {
        LocalDate today = LocalDate.now();
        // DatePickerDialog counts months from 0 while LocalDate and formatForStorage use 1 to 12,
        // hence month + 1 here and getMonthValue() - 1 below: March is 2 in the picker and 3 when
        // stored.
        new DatePickerDialog(this, (picker, year, month, day) ->
                listener.onDate(DateUtils.formatForStorage(year, month + 1, day)),
                today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()).show();
    }

    private void setupBottomNavigation() {
        // Selected before the listener is set, so this does not start a navigation.
        bottomNavigation.setSelectedItemId(R.id.nav_transactions);
        // Same tab switching as in SettingsActivity: the current tab does nothing, others start
        // without animation and finish this screen, and an unknown id returns false.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_transactions) return true;
            Class<?> target = id == R.id.nav_home ? MainActivity.class
                    : id == R.id.nav_budget ? BudgetActivity.class
                    : id == R.id.nav_reports ? ReportsActivity.class
                    : id == R.id.nav_settings ? SettingsActivity.class : null;
            if (target == null) return false;
            startActivity(new Intent(this, target));
            overridePendingTransition(0, 0);
            finish();
            return true;
        });
    }
}
