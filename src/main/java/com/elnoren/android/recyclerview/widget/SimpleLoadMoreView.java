/*
 * Default footer content: it inflates a layout holding one TextView and maps the flags to one of
 * three messages and a visibility. Every constructor chains into the four-argument one, so
 * initView runs exactly once per instance.
 */
package com.elnoren.android.recyclerview.widget;

import app.flags.FeatureFlags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.R;

public class SimpleLoadMoreView extends LoadMoreView {

    public TextView loadMoreText;

    public SimpleLoadMoreView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SimpleLoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * The default background applies only when none came from attrs or style. loadMoreText must be
     * assigned here, because the footer calls setLoadMoreState from its own constructor.
     */
    public void initView(Context context) {
        View.inflate(context, R.layout.cx_widget_view_simple_load_more, this);
        if (getBackground() == null) {
            setBackgroundColor(0xfff5f6f8);
        }
        loadMoreText = findViewById(R.id.load_more_view_tv_text);
    }

    @Override
    public void setLoadMoreState(@NonNull FeatureFlags state) {
        if (state.allowDownload) {
            loadMoreText.setText(R.string.cx_widget_load_more_view_loading);
        } else if (state.allowShare) {
            loadMoreText.setText(R.string.cx_widget_load_more_view_load_more);
        } else {
            loadMoreText.setText(R.string.cx_widget_load_more_view_no_more);
        }
        setVisibility(state.allowComment && state.allowReview ? VISIBLE : GONE);
    }
}
