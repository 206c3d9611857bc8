/*
 * Binds a list of NoticeFilter rules to RecyclerView rows, each showing the rule's name, and
 * forwards a tap on a row's delete view to the listener set from outside. The adapter never
 * changes filters itself. For a row to go, the handler has to change the list this adapter reads
 * and then notify it.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeFilter;

import java.util.List;

/**
 * The filter rules of a notice folder: one row a rule with its name and a delete button; the
 * button hands the rule to the item click listener, which removes it.
 */
public class MailRulesAdapter extends RecyclerView.Adapter<MailRulesAdapter.RuleViewHolder> {
    public Context context;
    public List<NoticeFilter> filters;
    /**
     * May stay null; delete taps are then ignored.
     */
    public OnItemClickListener itemClickListener;

    public MailRulesAdapter(Context context, List<NoticeFilter> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice_folder_rule, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RuleViewHolder holder, int position) {
        final NoticeFilter filter = filters.get(position);
        holder.nameView.setText(filter.getName());
        // The click handler captures this row's filter at bind time, and binding again on reuse
        // replaces it, so a recycled row reports the rule it currently shows.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return filters == null ? 0 : filters.size();
    }

    public static class RuleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View deleteView;

        public RuleViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_rule_name);
            deleteView = itemView.findViewById(R.id.tv_rule_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(NoticeFilter filter);
    }
}
