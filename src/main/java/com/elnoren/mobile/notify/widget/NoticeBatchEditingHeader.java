/*
 * A header that inflates its layout into itself and lets callers show or hide its inner content
 * view while the header itself keeps its place. All three constructors chain to the last one, so
 * initView runs and the fields are set before show or hide is called.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 创建标签编辑的Header
 */
public class NoticeBatchEditingHeader extends RelativeLayout {
    public View rootView;
    public View contentView;
    public TextView labelView;

    public NoticeBatchEditingHeader(Context context) {
        this(context, null);
    }

    public NoticeBatchEditingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeBatchEditingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        rootView = View.inflate(getContext(), R.layout.header_label_edit, this);
        LayoutParams paramsTv = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        labelView = findViewById(R.id.tv_label);
        contentView = findViewById(R.id.ll_view);
    }

    /**
     * Only the inner view changes; the header root stays visible and keeps its slot in the parent.
     */
    public void show() {
        contentView.setVisibility(VISIBLE);
    }

    public void hide() {
        contentView.setVisibility(GONE);
    }
}
