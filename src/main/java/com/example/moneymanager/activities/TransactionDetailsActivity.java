/*
 * Shows one transaction, given by the transaction_id extra. Edit opens AddTransactionActivity in
 * edit mode, and the screen reloads on return; Delete asks for confirmation, deletes and closes.
 */
package com.example.moneymanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.example.moneymanager.R;
import com.example.moneymanager.database.AppDatabase;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;
import com.example.moneymanager.viewmodel.TransactionViewModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Detail screen for a single transaction. The Transaction is reloaded on every onResume, and
 * delete works only after a load has filled the transaction field.
 */
public class TransactionDetailsActivity extends AppCompatActivity {

    private TransactionViewModel transactionViewModel;
    /**
     * Read from the EXTRA_TRANSACTION_ID extra, and -1 when the extra is missing.
     */
    private int transactionId;
    /**
     * Null until the first load started in onResume completes on the UI thread.
     */
    private Transaction transaction;

    private ImageView ivDetailIcon;
    private TextView tvAmount, tvType, tvCategory, tvDate, tvPaymentMethod, tvNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);

        transactionId = getIntent().getIntExtra(AddTransactionActivity.EXTRA_TRANSACTION_ID, -1);
        transactionViewModel = new ViewModelProvider(this).get(TransactionViewModel.class);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.transaction_details);
        }
        ivDetailIcon = findViewById(R.id.iv_detail_icon);
        tvAmount = findViewById(R.id.tv_detail_amount);
        tvType = findViewById(R.id.tv_detail_type);
        tvCategory = findViewById(R.id.tv_detail_category);
        tvDate = findViewById(R.id.tv_detail_date);
        tvPaymentMethod = findViewById(R.id.tv_detail_payment_method);
        tvNote = findViewById(R.id.tv_detail_note);

        findViewById(R.id.btn_edit_transaction).setOnClickListener(v -> {
            Intent intent = new Intent(this, AddTransactionActivity.class);
            // Edit passes only the id; any change shows up through the reload in onResume when
            // this screen comes back.
            intent.putExtra(AddTransactionActivity.EXTRA_TRANSACTION_ID, transactionId);
            startActivity(intent);
        });
        findViewById(R.id.btn_delete_transaction).setOnClickListener(v -> confirmDelete());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return so an edit made in AddTransactionActivity shows at once.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            // The view model lookup is called directly on the executor thread and returns the row
            // itself rather than LiveData.
            Transaction loaded = transactionViewModel.getTransactionById(transactionId);
            runOnUiThread(() -> {
                // When no row comes back, such as after the transaction was deleted elsewhere, the
                // screen closes instead of showing stale or empty fields.
                if (loaded == null) {
                    finish();
                    return;
                }
                transaction = loaded;
                showTransaction();
            });
        });
    }

    private void showTransaction() {
        // Any type other than INCOME gets the expense icon, colour and label.
        boolean income = "INCOME".equals(transaction.getType());
        ivDetailIcon.setImageResource(income ? R.drawable.ic_income_arrow : R.drawable.ic_expense_arrow);
        // CurrencyUtils chooses the sign in the amount text from the type string.
        tvAmount.setText(CurrencyUtils.formatCurrencyWithSign(transaction.getAmount(), transaction.getType()));
        tvAmount.setTextColor(ContextCompat.getColor(this, income ? R.color.income : R.color.expense));
        tvType.setText(income ? R.string.income : R.string.expense);
        tvCategory.setText(transaction.getCategoryName());
        tvDate.setText(DateUtils.formatForDisplay(transaction.getDate()));
        tvPaymentMethod.setText(transaction.getPaymentMethod());
        tvNote.setText(transaction.getNote());
    }

    private void confirmDelete() {
        // Ignores a tap made before the first load has finished.
        if (transaction == null) return;
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.delete_transaction_title)
                .setMessage(R.string.delete_transaction_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // The screen closes right after asking for the delete, without waiting for it
                    // to complete.
                    transactionViewModel.delete(transaction);
                    Toast.makeText(this, R.string.transaction_deleted, Toast.LENGTH_SHORT).show();
                    finish();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow only finishes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
