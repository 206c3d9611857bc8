/* Stand-in for SmartRefreshLayout 2 (io.github.scwang90 refresh-layout-kernel / refresh-header-classics), whose served build links the old support library. Only what the code calls. */
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/** The refresh header: a line of text, shown while its SmartRefreshLayout refreshes. */
public class ClassicsHeader extends TextView {
    public static String REFRESH_HEADER_PULLING;
    public static String REFRESH_HEADER_REFRESHING;
    public static String REFRESH_HEADER_LOADING;
    public static String REFRESH_HEADER_RELEASE;
    public static String REFRESH_HEADER_FINISH;
    public static String REFRESH_HEADER_FAILED;
    public static String REFRESH_HEADER_UPDATE;
    public static String REFRESH_HEADER_SECONDARY;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        onStateChanged(RefreshState.None);
    }

    public void onStateChanged(RefreshState state) {
        boolean refreshing = state == RefreshState.Refreshing;
        setText(refreshing ? REFRESH_HEADER_REFRESHING : REFRESH_HEADER_FINISH);
        setVisibility(refreshing ? VISIBLE : GONE);
    }
}
