/*
 * Shows chapter titles in a RecyclerView, colors the part of each title that matches the current
 * search key, and reports taps to an optional listener. The owner passes in the list at
 * construction and keeps changing that same list, then sets the key and asks for a refresh.
 * Binding reads both the list and the key each time a row is drawn.
 */
package com.elnoren.mobile.resource;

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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SubjectChapterSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Held by reference rather than copied, so changes the owner makes to this list show up after
     * a notifyDataSetChanged call.
     */
    public List<Chapter> chapters;
    /**
     * Set through setSearchKey, which stores an empty string in place of null.
     */
    public String searchKey;
    public OnChapterClickListener clickListener;

    public SubjectChapterSearchAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public interface OnChapterClickListener {
        void onChapterClick(Chapter chapter);
    }

    public void setClickListener(OnChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
        final Chapter chapter = chapters.get(position);
        String title = chapter.getName();
        SpannableString searchKeyText = new SpannableString(title);
        // The highlight runs from the first occurrence of the key to its end: for the title "Unit
        // 3 Forces" and the key "Forces" that is index 7 up to 13, and an empty key gives an empty
        // span at 0. Rows come from a list filtered to titles that contain the key, which keeps
        // the index from being -1.
        int startIndex = title.indexOf(searchKey);
        searchKeyText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startIndex, startIndex + (searchKey == null ? 0 : searchKey.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapterViewHolder.titleView.setText(searchKeyText);
        chapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // A tap that arrives before any listener is set does nothing beyond the tracing
                // calls.
                if (clickListener != null) {
                    clickListener.onChapterClick(chapter);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subject_chapter_search, parent, false);
        return new ChapterViewHolder(itemView);
    }

    public void setSearchKey(String searchKey) {
        if (searchKey == null) {
            searchKey = "";
        }
        this.searchKey = searchKey;
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }
}
