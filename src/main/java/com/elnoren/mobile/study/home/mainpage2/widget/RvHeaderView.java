/*
 * A full-width header row holding one centered, grey, single-line TextView sized 14sp; setTitle
 * changes its text.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RvHeaderView extends FrameLayout {
    public TextView titleView;

    public RvHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public RvHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Built in code rather than inflated: the text view matches the header's width, wraps its own
     * height and truncates long titles with an ellipsis at the end.
     */
    public final void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(Dimension.SP, 14);
        titleView.setTextColor(Color.parseColor("#999999"));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Works only after the constructor has built titleView, which every constructor does through
     * initViews.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
