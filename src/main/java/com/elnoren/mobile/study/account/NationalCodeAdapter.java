/*
 * Renders a NationalCode list with two row kinds: header rows, whose code is null and which show a
 * letter, and code rows, which show a localized name plus "+code" and report clicks to a listener.
 * The list is held by reference, so the owner changes it and then calls notify to refresh.
 */
package com.elnoren.mobile.study.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 国家区号分组列表适配器
 */
public class NationalCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids that map to the two row layouts in onCreateViewHolder.
     */
    public static final int TYPE_INDICATOR = 1;
    public static final int TYPE_ITEM = 2;

    public List<NationalCode> codes;
    public OnItemClickListener clickListener;
    public boolean isChinese;

    public NationalCodeAdapter(List<NationalCode> codes, boolean isChinese) {
        this.codes = codes;
        this.isChinese = isChinese;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return codes == null ? 0 : codes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null code marks a header row. groupByInitial creates such rows, and scrollToIndicator
        // looks for them the same way.
        NationalCode code = getItem(position);
        if (code.getCode() == null) {
            return TYPE_INDICATOR;
        } else {
            return TYPE_ITEM;
        }
    }

    public NationalCode getItem(int positon) {
        return codes.get(positon);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener below reports this row's item.
        final NationalCode item = getItem(position);
        if (getItemViewType(position) == TYPE_INDICATOR) {
            ((IndicatorViewHolder)holder).indicatorView.setText(item.getIndicator());
        } else {
            ItemViewHolder2 itemViewHolder = (ItemViewHolder2)holder;
            if (isChinese) {
                itemViewHolder.countryView.setText(item.getZh());
            } else {
                itemViewHolder.countryView.setText(item.getEn());
            }
            // For example code "86" displays as "+86".
            itemViewHolder.codeView.setText("+" + item.getCode());
            // The listener is set again on every bind, so a recycled row reports its current item,
            // not the one it first showed.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Clicks are ignored until setClickListener has been called.
                    if (clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_INDICATOR gets the code-row layout, which matches the two
        // values getItemViewType returns.
        if (viewType == TYPE_INDICATOR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_national_code_indicator, parent, false);
            return new IndicatorViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_national_code, parent, false);
            return new ItemViewHolder2(view);
        }
    }

    public void setClickListener(OnItemClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(NationalCode code);
    }

    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public TextView indicatorView;

        public IndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            indicatorView = itemView.findViewById(R.id.tv_indicator);
        }
    }

    /**
     * Holds the name and code views of a code row.
     */
    public static class ItemViewHolder2 extends RecyclerView.ViewHolder {
        public TextView countryView;
        public TextView codeView;

        public ItemViewHolder2(@NonNull View itemView) {
            super(itemView);
            countryView = itemView.findViewById(R.id.tv_country);
            codeView = itemView.findViewById(R.id.tv_code);
        }
    }
}
