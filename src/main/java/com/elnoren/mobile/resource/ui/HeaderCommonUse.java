/*
 * Wraps the inflated common-use header layout as a full-width, wrap-height child of this
 * RelativeLayout, and lets callers show or hide that inner view.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

/**
 * 常用资源的主面板
 * 常用模块
 */
public class HeaderCommonUse extends RelativeLayout {
    /**
     * Set in the constructor before initView, which inflates through it.
     */
    public Context context;
    public View headerView;

    public HeaderCommonUse(Context context) {
        this(context, null);
    }

    public HeaderCommonUse(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each shorter constructor chains here, so the header is built exactly once per instance.
     */
    public HeaderCommonUse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * GONE hides only the inflated child and frees its space; this container's own visibility is
     * untouched.
     */
    public void hide() {
        headerView.setVisibility(GONE);
    }

    public void show() {
        headerView.setVisibility(VISIBLE);
    }

    public final void initView() {
        // The inflated view starts unattached, and the explicit params below decide its size once
        // it is added.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_common_use, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(headerView, params);
    }
}
