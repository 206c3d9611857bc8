/*
 * Shows a list of strings as tappable rows in a RecyclerView, each inflated from
 * item_select_text_pop. Each row reports its position to a single OnItemClickListener. A click on
 * a row's layout goes through onItemClicked, which wraps the listener call in the NBS
 * instrumentation enter/exit pair. setItemWrapContent must be called before rows are bound, since
 * the flag is read only while binding. A listener must be set before any row is clicked, because
 * onItemClicked calls it without a null check.
 */
package com.elnoren.mobile.chat.widget.textview;

import com.elnoren.android.util.DimensionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class SelectTextPopAdapter extends RecyclerView.Adapter<SelectTextPopAdapter.ItemHolder> {
    public OnItemClickListener itemClickListener;
    public Context context;

    public List<String> items;

    public boolean itemWrapContent;

    public SelectTextPopAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemWrapContent(boolean wrapContent) {
        this.itemWrapContent = wrapContent;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows rather than an exception.
        return items == null ? 0 : items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        String title = items.get(position);

        // This branch only widens: nothing resets width or padding when the flag is false, so a
        // recycled holder that was switched to wrap content keeps it.
        if (itemWrapContent) {
            ViewGroup.LayoutParams params = holder.textView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.textView.setLayoutParams(params);
            // Adds equal horizontal padding on both sides, 8 passed through
            // DimensionUtils.dipToPx, and none vertically.
            holder.textView.setPadding(DimensionUtils.dipToPx(context, 8), 0, DimensionUtils.dipToPx(context, 8), 0);
        }

        holder.textView.setText(title);
        // The lambda reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.layout.setOnClickListener(view -> SelectTextPopAdapter.this.onItemClicked(position, view));
    }


    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets layout params suited to
        // the parent while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_text_pop, parent, false);
        return new ItemHolder(itemView);
    }

    private void onItemClicked(int position, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        itemClickListener.onItemClick(position);
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter. It looks up the
     * row layout and the text view once, at creation.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;


        public ItemHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_pop_item);
            textView = itemView.findViewById(R.id.tv_pop_func);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
