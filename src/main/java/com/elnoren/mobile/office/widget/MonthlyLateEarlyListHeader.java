/*
 * Header row for a monthly late-arrival or early-leave list inside a RecyclerView. It inflates its
 * own layout and styles itself in the constructor. Callers first pick the mode with setLateEntry,
 * then fill it through the chainable setDate and setCount. updateState switches between showing
 * the data and showing the error or no-data panel, and sets the row to wrap its content or fill
 * the list.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;

public class MonthlyLateEarlyListHeader extends LinearLayout {
    public TextView dateView;
    public TextView countView;
    public ASErrorLayout errorLayout;
    /**
     * Chooses the label that setCount uses. It is read only when setCount runs, so it must be set
     * before that call; changing it later does not redraw text already shown.
     */
    public boolean lateEntry;

    public MonthlyLateEarlyListHeader(Context context) {
        this(context, null);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyLateEarlyListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_late_early_monthly_list_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // Matching RecyclerView params are set here so the cast in updateState succeeds while the
        // view stays in a RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        dateView = (TextView) findViewById(R.id.dateTv);
        countView = (TextView) findViewById(R.id.countTv);
        errorLayout = (ASErrorLayout) findViewById(R.id.errorLayout);
    }

    public MonthlyLateEarlyListHeader setCount(int count) {
        String txt;
        if (lateEntry) {
            txt = getContext().getResources().getString(R.string.wf_late_count) + " " + count;
        } else {
            txt = getContext().getResources().getString(R.string.wf_early_count) + " " + count;
        }
        SpannableString span = new SpannableString(txt);
        // The coloured span starts one character before the digits, so it covers the separating
        // space and the number. For example, a 4-character label with count 12 gives a 7-character
        // text; start is 7 - 2 - 1 = 4. A negative count includes its minus sign in
        // String.valueOf, so the sign is coloured too.
        int start = txt.length() - String.valueOf(count).length() - 1;
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.elnoren_blue)), start,
                txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countView.setText(span);
        return this;
    }

    public MonthlyLateEarlyListHeader setDate(String date) {
        dateView.setText(date);
        return this;
    }

    /**
     * show decides whether the error panel is visible, and isLoadError picks the load-error
     * message over the no-data message. wrapContent false makes the header fill the list's height,
     * which lets the panel occupy the whole list.
     */
    public void updateState(boolean wrapContent, boolean show, boolean isLoadError) {
        if (show) {
            if (isLoadError) {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_data_error).setVisibility(VISIBLE);
            } else {
                errorLayout.setErrorImage(R.drawable.as_nodata_icon).setMessage(R.string.wf_no_data).setVisibility(VISIBLE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        // This cast only works while the params are RecyclerView.LayoutParams, as set in
        // initViews. Other params types throw ClassCastException.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        params.height = wrapContent ? RecyclerView.LayoutParams.WRAP_CONTENT : RecyclerView.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }
}
