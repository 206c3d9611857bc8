/*
 * Abstract FrameLayout that defines the text contract CxToast relies on, so any layout whose root
 * subclasses it can serve as the toast view. Its constructors only chain to the four-argument
 * super constructor, and text handling is left to subclasses such as CxToastView.
 */
package com.elnoren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public abstract class ToastView extends FrameLayout {
    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    public abstract CharSequence getText();

    public abstract void setText(@StringRes int resId);

    public abstract void setText(@NonNull final CharSequence text);
}
