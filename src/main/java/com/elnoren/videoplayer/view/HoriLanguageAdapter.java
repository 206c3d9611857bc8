/*
 * Shows language choices as rows and places a separate "off" entry first whenever a non-null list
 * is supplied. The selection is tracked by object identity in selectedLanguage; while it is null,
 * row 0 is highlighted, which is the off entry when one is present. A tap on an unselected row
 * stores the row's item, passes the position and item to the LanguageSelectListener and then
 * refreshes every row.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.LanguageItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HoriLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<LanguageItem> languages = new ArrayList<>();
    public LanguageSelectListener languageListener;
    public LanguageItem selectedLanguage;
    /**
     * Created once in the constructor and reused, so the same instance is placed first on each
     * setLanguages call and the identity checks still match it after a reload.
     */
    public LanguageItem offItem;

    public HoriLanguageAdapter(Context context) {
        this.context = context;
        offItem = createOffItem();
    }

    /**
     * final, so the constructor's call to it cannot run an overriding subclass method on a
     * half-built object. Sets the item-type field to 1 and a fixed label.
     */
    public final LanguageItem createOffItem() {
        LanguageItem item = new LanguageItem();
        item.setLangName("关闭");
        item.getItemType_().type = 1;
        return item;
    }

    @Override
    public int getItemCount() {
        if (languages == null) {
            return 0;
        }
        return languages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        LanguageItem item = languages.get(position);
        viewHolder.languageText.setText(item.getLangName());

        // Example: after setLanguages with [A, B], the rows are [off, A, B], and with no selection
        // the off entry at 0 is highlighted. The match is by reference, so an equal but distinct
        // item passed to setSelectedLanguage highlights no row.
        if(selectedLanguage == item || (selectedLanguage == null && position == 0)) {
            viewHolder.languageText.setTextColor(Color.parseColor("#0099ff"));
        } else {
            viewHolder.languageText.setTextColor(Color.WHITE);
        }
        // position is captured at bind time; each change made here calls notifyDataSetChanged, so
        // the rows rebind and the captured values stay in step with the list.
        viewHolder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if(selectedLanguage == item) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The selection is stored before the callback, so a listener that reads
            // selectedLanguage already sees the new item.
            selectedLanguage = item;
            if (languageListener != null) {
                languageListener.onLanguageSelected(position, item);
            }
            notifyDataSetChanged();
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_language_horizon, parent, false);
        return new LanguageViewHolder(itemView);
    }

    /**
     * selectedLanguage is kept, so if the same objects are added again later, that item is
     * highlighted again.
     */
    public void clearLanguages() {
        languages.clear();
        notifyDataSetChanged();
    }

    public void setLanguageListener(LanguageSelectListener itemClickListener) {
        this.languageListener = itemClickListener;
    }

    /**
     * A null argument leaves the list empty without the off entry; an empty non-null list yields
     * only the off entry. selectedLanguage is not reset.
     */
    public void setLanguages(List<LanguageItem> languages) {
        this.languages.clear();
        if(languages != null){
            if(offItem != null) {
                this.languages.add(offItem);
            }
            this.languages.addAll(languages);
        }
        notifyDataSetChanged();
    }

    /**
     * No refresh is requested here; the highlight updates on the next rebind.
     */
    public void setSelectedLanguage(LanguageItem languageItem) {
        this.selectedLanguage = languageItem;
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(int position, LanguageItem item);
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        public TextView languageText;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            languageText = itemView.findViewById(R.id.tvItem);
        }
    }


}
