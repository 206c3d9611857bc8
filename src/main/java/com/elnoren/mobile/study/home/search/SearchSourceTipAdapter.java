/*
 * Turns a list of suggestion strings into rows, colours the part of each row that matches the
 * current search word, and reports the full text of a tapped row to an ItemClickListener. The
 * owner calls setSearchWord before setWords, because setWords triggers a full rebind that reads
 * the word.
 */
package com.elnoren.mobile.study.home.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSourceTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned copy: setWords clears and refills it rather than keeping the caller's list.
     */
    private List<String> words = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    private String searchWord;

    public SearchSourceTipAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return null == words ? 0 : words.size();
    }

    public void setWords(List<String> list) {
        words.clear();
        if (list != null && !list.isEmpty()) {
            words.addAll(list);
        }
        // Rebinds every row, so all highlights use the search word that is current at this point.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final TipViewHolder tipHolder = (TipViewHolder) holder;
        final String word = words.get(position);
        // searchWord must be non-null here, since String.indexOf throws on null. Only the first
        // occurrence is coloured: "android studio" with search word "stu" gives index 8 and a span
        // from 8 to 11.
        final int index = word.indexOf(searchWord);

        SpannableString highlightWord = new SpannableString(word);
        if (index >= 0) {
            highlightWord.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), index, index + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipHolder.getWordView().setText(highlightWord);
        // A new listener is made on each bind and captures this row's word, so a recycled view
        // always reports the text it currently shows.
        tipHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWordClick(word);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_source_search_word_tip, parent, false);
        return new TipViewHolder(view);
    }

    class TipViewHolder extends RecyclerView.ViewHolder {

        private TextView wordView;

        public TipViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tvWord);
        }

        public TextView getWordView() {
            return wordView;
        }
    }

    public interface ItemClickListener {
        void onWordClick(String word);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
}
