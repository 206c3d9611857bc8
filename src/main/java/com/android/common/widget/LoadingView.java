/*
 * A FrameLayout with only the code and XML constructors, plus a retry callback type this class
 * never calls.
 */
package com.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {
    public interface OnRetryListener {
        void retry();
    }

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
