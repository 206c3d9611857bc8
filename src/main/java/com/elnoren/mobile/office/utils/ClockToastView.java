/*
 * A ToastView whose text lives in a TextView from the quick punch toast layout. Every constructor
 * ends in the four-argument one, which inflates that layout into this view. The setText and
 * getText overrides then read and write that TextView.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.widget.ToastView;
import com.elnoren.mobile.R;

/**
 * 快捷打卡的Toast的View
 */
public class ClockToastView extends ToastView{

    public TextView toastTextView;

    public ClockToastView(Context context) {
        this(context, null);
    }

    public ClockToastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClockToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this as parent attaches the layout as children, so findViewById below can
        // find the text view. The layout must hold a view with the widget library's id, or
        // toastTextView stays null.
        View.inflate(context, R.layout.quick_punch_toast_view, this);
        toastTextView = findViewById(com.elnoren.android.widget.R.id.cx_widget_toast_text_view);
    }

    @Override
    public void setText(int resId) {
        toastTextView.setText(resId);
    }

    @Override
    public void setText(@NonNull CharSequence text) {
        toastTextView.setText(text);
    }

    @Nullable
    @Override
    public CharSequence getText() {
        return toastTextView.getText();
    }
}
