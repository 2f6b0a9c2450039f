/*
 * Binds transactions to rows, using the type string to choose the income or expense colour and
 * arrow icon, and formats the date and amount through DateUtils and CurrencyUtils. setTransactions
 * replaces the whole list and redraws every row. A tap hands that row's transaction to the
 * listener.
 */
package com.example.moneymanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.R;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.CurrencyUtils;
import com.example.moneymanager.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/** Rows of transactions: category, note, date and a signed amount coloured by type. */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    public interface OnTransactionClickListener {
        void onTransactionClick(Transaction transaction);
    }

    private final OnTransactionClickListener listener;
    private List<Transaction> transactions = new ArrayList<>();

    public TransactionAdapter(OnTransactionClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0; the given list is kept by
     * reference, not copied.
     */
    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions != null ? transactions : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        // Only the exact string "INCOME" counts as income; any other value, including null or a
        // lowercase spelling, is drawn as an expense. Calling equals on the literal avoids a null
        // check.
        boolean income = "INCOME".equals(transaction.getType());
        holder.tvCategory.setText(transaction.getCategoryName());
        holder.tvNote.setText(transaction.getNote());
        holder.tvDate.setText(DateUtils.formatForDisplay(transaction.getDate()));
        // The formatter gets the raw type string along with the amount, not the income flag
        // computed above.
        holder.tvAmount.setText(CurrencyUtils.formatCurrencyWithSign(
                transaction.getAmount(), transaction.getType()));
        // Colour and icon are set for both outcomes on every bind, so a recycled row never keeps
        // the previous transaction's look.
        holder.tvAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                income ? R.color.income : R.color.expense));
        holder.ivTypeIcon.setImageResource(income ? R.drawable.ic_income_arrow : R.drawable.ic_expense_arrow);
        // Captures this row's transaction; each bind replaces the previous listener on the reused
        // view.
        holder.itemView.setOnClickListener(v -> listener.onTransactionClick(transaction));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Caches the row's child views once per inflation so binding avoids repeated findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivTypeIcon;
        final TextView tvCategory, tvNote, tvDate, tvAmount;

        ViewHolder(View itemView) {
            super(itemView);
            ivTypeIcon = itemView.findViewById(R.id.iv_type_icon);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvNote = itemView.findViewById(R.id.tv_note);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
