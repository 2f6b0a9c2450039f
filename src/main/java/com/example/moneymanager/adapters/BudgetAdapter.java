/*
 * Shows each budget as a row whose spent and remaining amounts, percentage colour, progress bar
 * and over-limit warning are all worked out at bind time from two separate inputs: the budget list
 * and a map of spent amounts keyed by budgetId. The two setters can be called in either order;
 * each replaces its data and redraws every row. A budget missing from the map shows as nothing
 * spent. A tap hands that row's budget to the listener.
 */
package com.example.moneymanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moneymanager.R;
import com.example.moneymanager.models.Budget;
import com.example.moneymanager.utils.CurrencyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows of budgets with the amount spent against each, as a percentage and a progress bar. */
public class BudgetAdapter extends RecyclerView.Adapter<BudgetAdapter.ViewHolder> {

    /**
     * Receives the Budget of the row that was tapped.
     */
    public interface OnBudgetClickListener {
        void onBudgetClick(Budget budget);
    }

    private final OnBudgetClickListener listener;
    private List<Budget> budgets = new ArrayList<>();
    /**
     * Spent totals keyed by budgetId; they are matched to rows only when a row is bound, so a map
     * for other budgets simply leaves rows at zero.
     */
    private Map<Integer, Double> spentAmounts = new HashMap<>();

    public BudgetAdapter(OnBudgetClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one so getItemCount and binding never see null; the given list
     * is kept by reference, not copied.
     */
    public void setBudgets(List<Budget> budgets) {
        this.budgets = budgets != null ? budgets : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Null becomes an empty map, so every lookup misses and all rows show zero spent.
     */
    public void setSpentAmounts(Map<Integer, Double> spentAmounts) {
        this.spentAmounts = spentAmounts != null ? spentAmounts : new HashMap<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_budget, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Budget budget = budgets.get(position);
        Double spentValue = spentAmounts.get(budget.getBudgetId());
        double spent = spentValue != null ? spentValue : 0;
        // The guard avoids dividing by a zero or negative limit, which then shows 0%; for example
        // 450 spent of 500 gives 450 * 100 / 500 = 90.
        double percent = budget.getAmount() > 0 ? spent * 100 / budget.getAmount() : 0;
        // Exceeded is checked before the 80% band: 520 of 500 is exceeded and gets the exceeded
        // colour, 450 of 500 (90%) gets the warning colour, and exactly 500 of 500 is not exceeded
        // but at 100% still gets the warning colour.
        boolean exceeded = spent > budget.getAmount();
        int color = exceeded ? R.color.budget_exceeded
                : percent >= 80 ? R.color.budget_warning : R.color.budget_safe;

        holder.tvCategory.setText(budget.getCategoryName());
        holder.tvPeriod.setText(budget.getPeriod());
        holder.tvAmount.setText(CurrencyUtils.formatCurrency(budget.getAmount()));
        holder.tvSpent.setText(CurrencyUtils.formatCurrency(spent));
        // Clamped at zero, so an overspent budget shows 0 remaining rather than a negative amount.
        holder.tvRemaining.setText(CurrencyUtils.formatCurrency(Math.max(budget.getAmount() - spent, 0)));
        holder.tvPercentage.setText(CurrencyUtils.formatPercentage(percent));
        holder.tvPercentage.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), color));
        // Capped at 100 and truncated by the int cast, so 104% fills the bar and 89.9% sets 89.
        holder.progress.setProgress((int) Math.min(percent, 100));
        // Set in both directions because a recycled holder keeps the visibility left by the budget
        // it showed before.
        holder.tvWarning.setVisibility(exceeded ? View.VISIBLE : View.GONE);
        // The lambda captures this row's budget, and each bind replaces the previous click
        // listener on the reused view.
        holder.itemView.setOnClickListener(v -> listener.onBudgetClick(budget));
    }

    @Override
    public int getItemCount() {
        return budgets.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCategory, tvPeriod, tvAmount, tvSpent, tvRemaining, tvPercentage, tvWarning;
        final ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tv_budget_category);
            tvPeriod = itemView.findViewById(R.id.tv_budget_period);
            tvAmount = itemView.findViewById(R.id.tv_budget_amount);
            tvSpent = itemView.findViewById(R.id.tv_spent_amount);
            tvRemaining = itemView.findViewById(R.id.tv_remaining_amount);
            tvPercentage = itemView.findViewById(R.id.tv_percentage);
            tvWarning = itemView.findViewById(R.id.tv_budget_warning);
            progress = itemView.findViewById(R.id.progress_budget);
        }
    }
}
