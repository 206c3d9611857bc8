/*
 * Shows clarity options in the same way as ClarityAdapter, but starts with R.string.clarity_HD
 * selected and uses its own row layout and listener type. A row is highlighted when its clarity
 * string equals selectedClarity. Tapping a different row requests a rebind, calls the optional
 * HoriClarityItemListener with the item and then stores the new string, so the rebind that follows
 * recolors the rows. Tapping the current row changes nothing.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class HoriClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Kept by reference; getItemCount reports 0 while it is null.
     */
    public List<ClarityItem> clarities;

    public String selectedClarity = "";
    public HoriClarityItemListener clickListener;

    public HoriClarityAdapter(Context context, List<ClarityItem> clarities) {
        this.context = context;
        this.clarities = clarities;
        this.selectedClarity = context.getString(R.string.clarity_HD);
    }

    @Override
    public int getItemCount() {
        if (clarities == null) {
            return 0;
        }
        return clarities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HoriClarityViewHolder viewHolder = (HoriClarityViewHolder) holder;
        ClarityItem item = this.clarities.get(position);
        String clarity = item.getClarityString();
        viewHolder.clarityText.setText(clarity);

        if (TextUtils.equals(selectedClarity, clarity)) {
            viewHolder.clarityText.setTextColor(Color.parseColor("#0099ff"));
        } else {
            viewHolder.clarityText.setTextColor(Color.WHITE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Exit is called before the early return so that enter and exit stay paired.
                if(TextUtils.equals(selectedClarity, clarity)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Rows rebind on a later layout pass, after selectedClarity has been updated
                // below, so the new choice is highlighted.
                notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onClarityClicked(item);
                }
                selectedClarity = clarity;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params come from RecyclerView's defaults rather
        // than from the row root's layout attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.item_clarity_horizon, null);
        return new HoriClarityViewHolder(view);
    }

    public void setClickListener(HoriClarityItemListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setSelectedClarityItem(ClarityItem clarityItem) {
        // Reads the string directly from the item, so the item must be non-null; no refresh is
        // requested, and visible rows change color only when they next rebind.
        selectedClarity = clarityItem.getClarityString();
    }

    public interface HoriClarityItemListener {
        void onClarityClicked(ClarityItem clarityItem);
    }

    public class HoriClarityViewHolder extends RecyclerView.ViewHolder {

        public TextView clarityText;

        public HoriClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            clarityText = itemView.findViewById(R.id.tvItem);
        }
    }
}
