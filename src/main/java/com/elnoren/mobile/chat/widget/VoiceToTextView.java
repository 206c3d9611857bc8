/*
 * Holds the voice-to-text status row: after inflation it binds a circular progress bar, a
 * converting label and a completion label as public fields, and adds no behaviour of its own.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;

public class VoiceToTextView extends LinearLayout {
    public CircleProgressBar progressBar;
    public TextView convertingText;
    public TextView completeText;

    public VoiceToTextView(Context context) {
        this(context, null);
    }

    public VoiceToTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate, so the fields stay null when the view is built without inflating
     * a layout.
     */
    public final void bindViews() {
        progressBar = findViewById(R.id.pbToText);
        convertingText = findViewById(R.id.tvToText);
        completeText = findViewById(R.id.tvConvertComplete);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

}
