/*
 * Renders the language list for SetLanguageActivity: one row per LanguageItem with its name, and a
 * check drawable on the selected row only. The selection lives in selectedPosition. The activity
 * seeds it through setChoosePosition before attaching the adapter. A row tap reports the item to
 * the listener, moves the selection and redraws every row.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.LanguageItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SetLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<LanguageItem> languageItems;
    /**
     * Defaults to 0, so the first row shows as checked until setChoosePosition or a tap changes
     * it.
     */
    public int selectedPosition;
    public ItemClickListener itemClickListener;

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView languageTextView;
        public TextView checkedTextView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            languageTextView = itemView.findViewById(R.id.tvName);
            checkedTextView = itemView.findViewById(R.id.tvChecked);
        }

    }

    public SetLanguageAdapter(Context context, List<LanguageItem> languageItems) {
        this.context = context;
        this.languageItems = languageItems;
    }

    /**
     * 设置当前选中位置
     *
     * @param position
     */
    public void setChoosePosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_set_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        final LanguageItem item = languageItems.get(position);
        viewHolder.languageTextView.setText(item.getName());
        // Both branches set the drawable because a recycled holder may still carry the check from
        // another row.
        if (selectedPosition == position) {
            viewHolder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_selected, 0, 0, 0);
        } else {
            viewHolder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    // The listener runs before selectedPosition moves, so at that moment the old
                    // row is still the marked one.
                    itemClickListener.onItemClick(item);
                }
                // This is the position captured when the row was bound. notifyDataSetChanged
                // rebinds all rows, which clears the previous check.
                selectedPosition = position;
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return languageItems == null ? 0 : languageItems.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(LanguageItem item);
    }


}
