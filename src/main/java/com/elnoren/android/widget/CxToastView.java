/*
 * Concrete ToastView that inflates a layout containing a TextView into itself and forwards all
 * three text operations to that TextView.
 */
package com.elnoren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CxToastView extends ToastView {
    public TextView toastText;

    public CxToastView(Context context) {
        this(context, null);
    }

    public CxToastView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CxToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CxToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from the four-argument constructor, which every other constructor chains to, so each
     * instance inflates its content. If the layout has no view with that id, toastText stays null
     * and the text methods throw NullPointerException.
     */
    public void init(){
        View.inflate(getContext(), R.layout.cx_widget_view_toast, this);
        toastText = findViewById(R.id.cx_widget_toast_text_view);
    }

    @Nullable
    @Override
    public CharSequence getText() {
        return toastText.getText();
    }

    @Override
    public void setText(int resId) {
        toastText.setText(resId);
    }

    @Override
    public void setText(@NonNull CharSequence text) {
        toastText.setText(text);
    }
}
