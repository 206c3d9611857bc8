/*
 * Shows clarity options as text rows in a RecyclerView and colours the selected one blue and the
 * rest grey. The selection is tracked by clarity string in lastClickText, not by position, and
 * starts as the HD string. Clicking a different row notifies the listener and records its text.
 * setSelectedText and setSelectedClarity move the highlight without calling the listener.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class HoriClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ClarityItem> clarities;
    public ClarityClickListener clickListener;
    /**
     * Compared with getClarityString through TextUtils.equals, so every item sharing the string is
     * highlighted, and null matches only null.
     */
    public String lastClickText = "";

    public HoriClarityAdapter(Context context, List<ClarityItem> clarities) {
        this.context = context;
        this.clarities = clarities;
        lastClickText = context.getString(R.string.clarity_HD);
    }

    @Override
    public int getItemCount() {
        return clarities == null ? 0 : clarities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ClarityViewHolder holder = (ClarityViewHolder) viewHolder;
        ClarityItem item = clarities.get(position);
        String clarityText = item.getClarityString();
        holder.textView.setText(clarityText);
        if (TextUtils.equals(lastClickText, clarityText)) {
            holder.textView.setTextColor(ContextCompat.getColor(context, com.elnoren.mobile.R.color.elnoren_blue));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, com.gartetor.R.color.color_666666));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clicking the row already selected returns early, so the listener is not called
                // again for the current clarity.
                if (TextUtils.equals(lastClickText, clarityText)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // This only schedules a rebind; rows are redrawn on a later layout pass, after
                // lastClickText is updated below, so they pick up the new selection.
                notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onClarityClick(item);
                }
                lastClickText = clarityText;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_clarity_horizon, null);
        return new ClarityViewHolder(view);
    }

    public void setClickListener(ClarityClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setSelectedText(String selectedText) {
        this.lastClickText = selectedText;
        notifyDataSetChanged();
    }

    public void setSelectedClarity(ClarityItem clarityItem) {
        // clarityItem must be non-null; its string becomes the highlighted text.
        this.lastClickText = clarityItem.getClarityString();
        notifyDataSetChanged();
    }

    public interface ClarityClickListener {
        void onClarityClick(ClarityItem clarityItem);
    }

    public class ClarityViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvItem);
        }
    }
}
