/*
 * Base class for the content a LoadMoreFooterView displays. Subclasses only implement
 * setLoadMoreState, which the footer calls with new flags at construction, on scroll and after
 * state changes. The four constructors forward directly to FrameLayout.
 */
package com.elnoren.android.recyclerview.widget;

import app.flags.FeatureFlags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class LoadMoreView extends FrameLayout {

    public LoadMoreView(@NonNull Context context) {
        super(context);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置加载更多的状态
     */
    public abstract void setLoadMoreState(@NonNull FeatureFlags state);

}
