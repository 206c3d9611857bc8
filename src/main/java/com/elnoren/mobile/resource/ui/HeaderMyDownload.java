/*
 * Holds the inflated my-download header layout as the one full-width, wrap-height child of this
 * RelativeLayout. It is built once, in the three-argument constructor that both shorter
 * constructors chain to.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

/**
 * 下载的主面板
 * 我的下载
 */
public class HeaderMyDownload extends RelativeLayout {
    /**
     * Assigned before initView, because inflation reads this field rather than the constructor
     * argument.
     */
    public Context context;
    public View downloadView;

    public HeaderMyDownload(Context context) {
        this(context, null);
    }

    public HeaderMyDownload(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Building happens during construction, so the header child already exists when a caller gets
     * the view.
     */
    public HeaderMyDownload(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        // Null parent means the XML root's layout params are dropped; the params below supply
        // them instead.
        downloadView = LayoutInflater.from(context).inflate(R.layout.header_my_download, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Without this call the detached inflated view would never appear on screen.
        addView(downloadView, params);
    }
}
