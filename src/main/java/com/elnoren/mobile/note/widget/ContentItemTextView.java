/*
 * Records the last enabled value it was given and, each time it is attached, switches itself
 * disabled and back to enabled so that state is applied again.
 */
package com.elnoren.mobile.note.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ContentItemTextView extends TextView {
    /**
     * Last value passed to setEnabled; false until that is first called.
     */
    public boolean enabledFlag;

    public ContentItemTextView(Context context) {
        this(context, null);
    }

    public ContentItemTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (!enabledFlag) {
                return;
            }
            // Setting true alone would return early, since the value hasn't changed. Calling super
            // also keeps enabledFlag true.
            super.setEnabled(false);
            super.setEnabled(enabledFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public boolean performLongClick() {
        return super.performLongClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
        super.setEnabled(enabled);
    }
}
