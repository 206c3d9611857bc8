/*
 * Lists clarity options as text rows and highlights the row whose clarity string equals
 * selectedClarity. The selection is tracked by string, not by position, and starts as the
 * R.string.clarity_MD resource. Tapping a different row requests a rebind, reports the item to the
 * optional ClarityItemListener and then records the new string. setSelectedClarityItem moves the
 * marker without a callback or a refresh.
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

/**
 * 清晰度选择
 */
public class ClarityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Held by reference, not copied; a null list yields zero rows.
     */
    public List<ClarityItem> clarities;

    /**
     * Compared with each row's string through TextUtils.equals, so two items with the same string
     * would both be highlighted.
     */
    public String selectedClarity = "";
    public ClarityItemListener clickListener;

    public ClarityAdapter(Context context, List<ClarityItem> clarities) {
        this.context = context;
        this.clarities = clarities;
        this.selectedClarity = context.getString(R.string.clarity_MD);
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
        ClarityViewHolder viewHolder = (ClarityViewHolder) holder;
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
                // Tapping the row that is already selected does nothing; exit is called before
                // returning so that every enter is paired with an exit.
                if(TextUtils.equals(selectedClarity, clarity)) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The refresh is only requested here. Rows rebind on a later layout pass, and by
                // then selectedClarity below already holds the new string, so the highlight moves
                // to the tapped row.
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
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_video_clarity, parent, false);
        return new ClarityViewHolder(view);
    }

    public void setClickListener(ClarityItemListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * A null item is ignored. No notify call is made, so visible rows keep their old colors until
     * they next rebind.
     */
    public void setSelectedClarityItem(ClarityItem clarityItem) {
        if (clarityItem != null) {
            selectedClarity = clarityItem.getClarityString();
        }
    }

    public interface ClarityItemListener {
        void onClarityClicked(ClarityItem clarityItem);
    }

    public class ClarityViewHolder extends RecyclerView.ViewHolder {

        public TextView clarityText;

        public ClarityViewHolder(@NonNull View itemView) {
            super(itemView);
            clarityText = itemView.findViewById(R.id.tvItem);
        }
    }
}
