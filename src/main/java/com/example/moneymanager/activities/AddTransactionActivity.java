/*
 * Lets a logged-in user record an income or expense transaction, or edit one whose id arrives in
 * the intent. A toggle switches currentType between EXPENSE and INCOME, changes the category hint
 * and reloads the categories for that type. In edit mode the stored transaction is fetched on the
 * database executor and posted back to fill the form. On save the input is checked on the UI
 * thread. The typed category name is then resolved to an id on the executor, creating a category
 * when none matches, before the transaction is inserted or updated and the screen closes from the
 * UI thread.
 */
package com.example.moneymanager.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Category;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.utils.SessionManager;
import com.example.moneymanager.utils.ValidationUtils;
import com.example.moneymanager.viewmodel.TransactionViewModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Unified activity for adding or editing both income and expense transactions.
 */
public class AddTransactionActivity extends AppCompatActivity {

    public static final String EXTRA_TYPE = "type";              // "EXPENSE" or "INCOME"
    public static final String EXTRA_TRANSACTION_ID = "transaction_id"; // For editing

    private MaterialToolbar toolbar;
    private MaterialButtonToggleGroup toggleType;
    private TextInputLayout tilAmount, tilCategory, tilDate, tilPaymentMethod, tilNote;
    private TextInputEditText etAmount, etCategory, etDate, etNote;
    private AutoCompleteTextView actvPaymentMethod;
    private MaterialButton btnSave;

    private TransactionViewModel transactionViewModel;
    private SessionManager sessionManager;

    /**
     * Starts as EXPENSE; a non-empty EXTRA_TYPE overrides it, and in edit mode so does the stored
     * transaction's type.
     */
    private String currentType = "EXPENSE";
    /**
     * Held in DateUtils' storage form; the date field shows it converted with formatForDisplay.
     */
    private String selectedDateStorage = DateUtils.getTodayStorage();
    /**
     * Only read by saveTransaction, as one fallback source of a category id.
     */
    private List<Category> currentCategories = new ArrayList<>();
    private Category selectedCategory = null;

    /**
     * -1 means add mode; any other value switches the title, the button label and saveTransaction
     * to editing.
     */
    private int editTransactionId = -1;
    private Transaction existingTransaction = null;

    private final String[] paymentMethods = {
            "Cash", "Bank Transfer", "Debit Card", "Credit Card", "LANKAQR", "Mobile Wallet", "Other"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);

        sessionManager = new SessionManager(this);
        // Without a session there is no user id to load or save under, so the screen closes before
        // anything is wired.
        if (!sessionManager.isLoggedIn()) {
            finish();
            return;
        }

        transactionViewModel = new ViewModelProvider(this).get(TransactionViewModel.class);

        editTransactionId = getIntent().getIntExtra(EXTRA_TRANSACTION_ID, -1);

        initViews();
        setupToolbar();
        setupPaymentMethods();
        setupDatePicker();
        // The toggle listener is attached before updateTypeUI runs, so checking a button there can
        // also set the type and reload the categories through that listener.
        setupTypeToggle();

        // Check for incoming type
        String incomingType = getIntent().getStringExtra(EXTRA_TYPE);
        if (incomingType != null && !incomingType.isEmpty()) {
            currentType = incomingType;
        }

        // In edit mode the type UI and the categories wait until the stored transaction has
        // loaded, because its type decides both.
        if (editTransactionId != -1) {
            loadExistingTransaction(editTransactionId);
        } else {
            updateTypeUI();
            loadCategories();
        }

        btnSave.setOnClickListener(v -> saveTransaction());
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toggleType = findViewById(R.id.toggle_type);
        tilAmount = findViewById(R.id.til_amount);
        tilCategory = findViewById(R.id.til_category);
        tilDate = findViewById(R.id.til_date);
        tilPaymentMethod = findViewById(R.id.til_payment_method);
        tilNote = findViewById(R.id.til_note);

        etAmount = findViewById(R.id.et_amount);
        etCategory = findViewById(R.id.et_category);
        etDate = findViewById(R.id.et_date);
        etNote = findViewById(R.id.et_note);
        actvPaymentMethod = findViewById(R.id.actv_payment_method);
        btnSave = findViewById(R.id.btn_save_transaction);

        // The field starts on today's date in display form.
        etDate.setText(DateUtils.formatForDisplay(selectedDateStorage));
        tilCategory.setHint(getString(R.string.name_of_expense)); // Initial default
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(editTransactionId != -1 ? R.string.edit_transaction : R.string.add_transaction);
        }
    }

    private void setupPaymentMethods() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, paymentMethods);
        actvPaymentMethod.setAdapter(adapter);
        actvPaymentMethod.setText(paymentMethods[0], false);
    }

    private void setupDatePicker() {
        etDate.setOnClickListener(v -> showDatePicker());
        // Both the field and its end icon open the same picker.
        tilDate.setEndIconOnClickListener(v -> showDatePicker());
    }

    private void showDatePicker() {
        // Opens on the current selection, or on today if the stored string does not parse.
        LocalDate initialDate = DateUtils.parseStorage(selectedDateStorage);
        if (initialDate == null) {
            initialDate = LocalDate.now();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    // DatePickerDialog months are 0 to 11 and LocalDate's are 1 to 12, so picking
                    // December gives month 11, which becomes LocalDate.of(year, 12, day).
                    LocalDate date = LocalDate.of(year, month + 1, dayOfMonth);
                    selectedDateStorage = DateUtils.formatForStorage(date);
                    etDate.setText(DateUtils.formatForDisplay(selectedDateStorage));
                },
                initialDate.getYear(),
                initialDate.getMonthValue() - 1,
                initialDate.getDayOfMonth()
        );
        datePickerDialog.show();
    }

    private void setupTypeToggle() {
        toggleType.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The listener also fires when the other button is unchecked; only the newly checked
            // side is handled.
            if (isChecked) {
                if (checkedId == R.id.btn_type_expense) {
                    currentType = "EXPENSE";
                    tilCategory.setHint(getString(R.string.name_of_expense));
                } else if (checkedId == R.id.btn_type_income) {
                    currentType = "INCOME";
                    tilCategory.setHint(getString(R.string.name_of_income));
                }
                loadCategories();
            }
        });
    }

    private void updateTypeUI() {
        // Any type other than INCOME, including an unexpected stored value, shows the expense
        // button and hint.
        if ("INCOME".equals(currentType)) {
            toggleType.check(R.id.btn_type_income);
            tilCategory.setHint(getString(R.string.name_of_income));
        } else {
            toggleType.check(R.id.btn_type_expense);
            tilCategory.setHint(getString(R.string.name_of_expense));
        }
    }

    private void loadCategories() {
        int userId = sessionManager.getUserId();
        // The results only refresh currentCategories. Nothing here fills a dropdown, because the
        // category is typed as free text.
        transactionViewModel.getCategoriesByType(userId, currentType).observe(this, categories -> {
            if (categories != null) {
                currentCategories = categories;
            }
        });
    }

    private void loadExistingTransaction(int transactionId) {
        btnSave.setText(R.string.update_transaction);
        // getTransactionById returns the row directly, so it runs on the executor and the form is
        // filled through runOnUiThread. If no row has this id, the form keeps its add state with
        // the update label. Save waits for the load, so it cannot add the row a second time.
        btnSave.setEnabled(false);
        AppDatabase.databaseWriteExecutor.execute(() -> {
            Transaction loaded = transactionViewModel.getTransactionById(transactionId);
            runOnUiThread(() -> {
                btnSave.setEnabled(true);
                existingTransaction = loaded;
                if (existingTransaction != null) {
                    currentType = existingTransaction.getType();
                    updateTypeUI();
                    etAmount.setText(String.valueOf(existingTransaction.getAmount()));
                    etCategory.setText(existingTransaction.getCategoryName());
                    selectedDateStorage = existingTransaction.getDate();
                    etDate.setText(DateUtils.formatForDisplay(selectedDateStorage));
                    // Passing false stops the payment dropdown from filtering down to the loaded
                    // value.
                    actvPaymentMethod.setText(existingTransaction.getPaymentMethod(), false);
                    etNote.setText(existingTransaction.getNote());
                    
                    loadCategories(); // Load categories to match the type
                }
            });
        });
    }

    private void saveTransaction() {
        // Errors are cleared first. Checks then run in the order amount, name, payment method and
        // stop at the first failure, so only one error shows.
        tilAmount.setError(null);
        tilCategory.setError(null);
        tilDate.setError(null);
        tilPaymentMethod.setError(null);

        String amountStr = etAmount.getText() != null ? etAmount.getText().toString().trim() : "";
        String amountError = ValidationUtils.validateAmount(amountStr);
        if (amountError != null) {
            tilAmount.setError(amountError);
            return;
        }
        // Parsed only after validateAmount has accepted this same trimmed text.
        double amount = Double.parseDouble(amountStr);

        String categoryNameInput = etCategory.getText() != null ? etCategory.getText().toString().trim() : "";
        if (categoryNameInput.isEmpty()) {
            tilCategory.setError(currentType.equals("EXPENSE") ? getString(R.string.error_name_of_expense_empty) : getString(R.string.error_name_of_income_empty));
            return;
        }

        String paymentMethod = actvPaymentMethod.getText().toString().trim();
        if (paymentMethod.isEmpty()) {
            tilPaymentMethod.setError(getString(R.string.error_payment_method_empty));
            return;
        }

        // The note is optional; a missing note is saved as an empty string.
        String note = etNote.getText() != null ? etNote.getText().toString().trim() : "";

        int userId = sessionManager.getUserId();

        // The button stays off until the screen closes, so a second tap cannot save twice.
        btnSave.setEnabled(false);
        // Find or resolve category ID in background
        AppDatabase.databaseWriteExecutor.execute(() -> {
            // Resolve the user-entered category name to a database category so that
            // the saved categoryId matches the categoryName
            int categoryId;
            // 1. Check if a category with this name already exists for the current type
            Category existing = transactionViewModel.getCategoryByNameSync(categoryNameInput, currentType, userId);
            // The lookup is given the name, the type and the user, so the same name under EXPENSE
            // and under INCOME resolves to separate categories.
            if (existing != null) {
                categoryId = existing.getCategoryId();
            } else {
                // 2. If not found, create a new custom category
                Category newCategory = new Category(categoryNameInput, currentType, userId, false);
                // A positive returned id is used directly. Zero or a negative id falls through the
                // chain: a re-query by name, then the first category loaded for the type, then the
                // fixed id 1.
                long insertedId = transactionViewModel.insertCategorySync(newCategory);
                if (insertedId > 0) {
                    categoryId = (int) insertedId;
                } else {
                    // 3. Last resort fallback: re-query after insert, then use first loaded category
                    Category fallback = transactionViewModel.getCategoryByNameSync(categoryNameInput, currentType, userId);
                    if (fallback != null) {
                        categoryId = fallback.getCategoryId();
                    } else if (!currentCategories.isEmpty()) {
                        categoryId = currentCategories.get(0).getCategoryId();
                    } else {
                        categoryId = 1;
                    }
                }
            }

            // The edit id alone does not show that existingTransaction has loaded, so both are
            // checked before the row is changed and written from this background task.
            if (editTransactionId != -1 && existingTransaction != null) {
                // Update existing
                existingTransaction.setAmount(amount);
                existingTransaction.setType(currentType);
                existingTransaction.setCategoryId(categoryId);
                existingTransaction.setCategoryName(categoryNameInput);
                existingTransaction.setDate(selectedDateStorage);
                existingTransaction.setPaymentMethod(paymentMethod);
                existingTransaction.setNote(note);
                transactionViewModel.update(existingTransaction);
                // This code runs on the executor, so toasts must be posted to the UI thread.
                runOnUiThread(() -> Toast.makeText(this, R.string.transaction_updated, Toast.LENGTH_SHORT).show());
            } else {
                // Create new
                Transaction transaction = new Transaction(
                        userId,
                        categoryId,
                        amount,
                        currentType,
                        selectedDateStorage,
                        paymentMethod,
                        note,
                        categoryNameInput,
                        DateUtils.getTodayStorage()
                );
                transactionViewModel.insert(transaction);
                runOnUiThread(() -> Toast.makeText(this, R.string.transaction_saved, Toast.LENGTH_SHORT).show());
            }
            // Closing is posted last, so the screen stays open until the category is resolved and
            // the insert or update call has been made.
            runOnUiThread(this::finish);
        });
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
