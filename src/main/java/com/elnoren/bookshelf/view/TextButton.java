package com.elnoren.bookshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text colour follows the enabled state; both colours default to opaque white, so
 * nothing changes until the fields are set.
 */
public class TextButton extends TextView {

    public int disabledTextColor = 0xFFFFFFFF;
    public int enabledTextColor = 0xFFFFFFFF;

    public TextButton(Context context) {
        this(context, null);
    }

    public TextButton(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void applyEnabledColor() {
        setTextColor(enabledTextColor);
    }

    public final void applyDisabledColor() {
        setTextColor(disabledTextColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only setEnabled applies a colour; changing the fields later has no effect until it is
        // called again.
        super.setEnabled(enabled);
        if (enabled) {
            applyEnabledColor();
        } else {
            applyDisabledColor();
        }
    }
}
