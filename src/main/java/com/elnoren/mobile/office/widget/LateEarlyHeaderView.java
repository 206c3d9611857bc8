/*
 * Header row for the late or early-leave list, showing a date line, a labelled count with the
 * number tinted blue, and an error or empty panel. lateEntry picks the late or early label and is
 * read only when setCount runs, so setLateEntry must be called before it. updateEmptyState shows
 * or hides the panel and switches the header between content height and full height inside its
 * RecyclerView.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;

/**
 * @description: 迟到早退列表的头部View
 */
public class LateEarlyHeaderView extends LinearLayout {

    public TextView dateText;
    public TextView countText;
    /**
     * False by default, which selects the early-leave label in setCount.
     */
    public boolean lateEntry;
    public ASErrorLayout errorLayout;

    public LateEarlyHeaderView(Context context) {
        this(context, null);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_late_early_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // RecyclerView params are set here because updateEmptyState later casts getLayoutParams to
        // that type.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        dateText = findViewById(R.id.dateTv);
        countText = findViewById(R.id.countTv);
        errorLayout = findViewById(R.id.errorLayout);
    }

    public LateEarlyHeaderView setCount(int count) {
        String text;
        if (lateEntry) {
            text = getContext().getResources().getString(R.string.wf_late_count) + " " + count;
        } else {
            text = getContext().getResources().getString(R.string.wf_early_count) + " " + count;
        }

        SpannableString span = new SpannableString(text);
        // Tints the count together with the space before it. Example: label "Late" with count 12
        // gives "Late 12" of length 7, so startIndex = 7 - 2 - 1 = 4 and the span covers " 12". A
        // negative count also works, because its minus sign is counted by String.valueOf.
        int startIndex = text.length() - String.valueOf(count).length() - 1;
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.elnoren_blue)),
                startIndex, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(span);
        return this;
    }

    public LateEarlyHeaderView setDate(String date) {
        dateText.setText(date);
        return this;
    }

    /**
     * 更新空列表状态UI
     *
     * @param isEmpty 是否空
     */
    public void updateEmptyState(boolean wrap, boolean isEmpty, boolean isError) {
        // isError only chooses the message and is ignored when the list is not empty; both empty
        // cases use the same no-data image.
        if (isEmpty) {
            if (isError) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_data_error)
                        .setVisibility(View.VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon)
                        .setMessage(R.string.wf_no_data)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        // Requires the current params to be RecyclerView.LayoutParams, as initViews sets them. A
        // true wrap keeps the header at content height, and false makes it as tall as its parent.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        params.height = wrap ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public void setLateEntry(boolean isLateEntry) {
        this.lateEntry = isLateEntry;
    }
}
