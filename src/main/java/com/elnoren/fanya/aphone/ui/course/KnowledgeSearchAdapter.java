/*
 * Shows knowledge search results in a RecyclerView, one row per Knowledge with a label and the
 * item name. onBindViewHolder sets a row click handler that passes the bound Knowledge to the
 * listener, then calls bindKnowledge. bindKnowledge fills in the label and colors keyword matches
 * in the name through highlightKeyword and findAllIndexes. Spaces in the keyword are kept, so a
 * match needs those spaces in the name as well.
 */
package com.elnoren.fanya.aphone.ui.course;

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

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeSearchAdapter extends RecyclerView.Adapter {

    /**
     * Read only at bind time. setKeyword does not restyle rows that are already shown.
     */
    public String keyword;
    public Context context;
    public LayoutInflater inflater;
    public List<Knowledge> knowledgeList;
    public interface KnowledgeClickListener {
        void onKnowledgeClick(Knowledge knowledge);
    }

    /**
     * Read when a row is tapped. While it is null, taps are dropped.
     */
    public KnowledgeClickListener listener;

    public KnowledgeSearchAdapter(Context context, List<Knowledge> knowledgeList) {
        this.context = context;
        this.knowledgeList = knowledgeList;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(KnowledgeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return knowledgeList.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    // Collects every start index of substring in text, ignoring case.
    public static List<Integer> findAllIndexes(String text, String substring,
                                               int startIndex, List<Integer> results) {
        substring = substring.toUpperCase();
        String upperStr = text.toUpperCase();
        // After each match the search starts again one character past that match's start, so
        // overlapping matches are collected. For example, "ana" in "banana" gives 1 and then 3.
        final int index = upperStr.indexOf(substring, startIndex);
        if (index >= 0) {
            results.add(index);
        }
        if (index >= 0 && index != (text.length() - 1)) {
            return findAllIndexes(upperStr, substring, index + 1, results);
        }
        return results;
    }

    public final SpannableString highlightKeyword(String content, String keyword, SpannableString ss) {
        // A null content is searched as an empty string, so it gets no spans.
        if (content == null) {
            content = "";
        }
        if (StringUtils3.isEmpty(keyword)) {
            return ss;
        }

        List<Integer> indexes = new ArrayList<>();
        findAllIndexes(content, keyword, 0, indexes);
        // The span length is the full keyword length with spaces included, the same string that
        // was searched for. In "banana", keyword "ana" colors [1,4) and [3,6), and these spans
        // overlap.
        for (int index : indexes) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    index,
                    index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KnowledgeViewHolder) {
            KnowledgeViewHolder knowledgeViewHolder = (KnowledgeViewHolder) holder;
            Knowledge knowledge = knowledgeList.get(position);
            // The handler is replaced on every bind, so a recycled row reports the Knowledge it
            // now shows.
            knowledgeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onKnowledgeClick(knowledge);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            bindKnowledge(knowledgeViewHolder, knowledge);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View knoledgeView = inflater.inflate(R.layout.item_search_knowledge, parent, false);
        return new KnowledgeViewHolder(knoledgeView);
    }

    public class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view that the base class keeps in its own itemView field.
         */
        public final View itemView;
        public TextView labelView;
        public TextView contentView;

        public KnowledgeViewHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            labelView = itemView.findViewById(R.id.tv_label);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    public final void bindKnowledge(KnowledgeViewHolder knowledgeViewHolder, Knowledge knowledge) {
        String name = knowledge.name;

        SpannableString ss = new SpannableString(name);
        // The label is written and shown on every bind, whatever the keyword is.
        knowledgeViewHolder.labelView.setText(knowledge.label);
        knowledgeViewHolder.labelView.setVisibility(View.VISIBLE);

        if (!StringUtils3.isEmpty(keyword)) {
            // The name is highlighted only if it contains the keyword in any case. Otherwise it is
            // shown as plain text.
            if (knowledge.name.toLowerCase().contains(keyword.toLowerCase())) {
                SpannableString ss2 = highlightKeyword(name, keyword, ss);
                knowledgeViewHolder.contentView.setText(ss2);
            } else {
                knowledgeViewHolder.contentView.setText(name);
            }
        }
    }
}
