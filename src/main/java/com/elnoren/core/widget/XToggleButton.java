/*
 * A ToggleButton that asks an optional listener before each change of checked state and drops the
 * change if the listener returns false. Clicks reach setChecked through CompoundButton's toggle,
 * so they pass the same check.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class XToggleButton extends ToggleButton {
    
    public interface OnBeforeCheckedChangeListener {
        public boolean onBeforeCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public OnBeforeCheckedChangeListener beforeCheckedChangeListener;

    public XToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XToggleButton(Context context) {
        super(context);
    }
    
    public void setBeforeCheckedChangeListener(OnBeforeCheckedChangeListener beforeCheckedChangeListener) {
        this.beforeCheckedChangeListener = beforeCheckedChangeListener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping values that don't change means the listener hears only real changes.
        if (isChecked() == checked) {
            return;
        }
        if (beforeCheckedChangeListener != null) {
            // A false return leaves the state untouched and also suppresses the checked-change
            // notification that super.setChecked would otherwise send.
            if (!beforeCheckedChangeListener.onBeforeCheckedChange(this, checked)) {
                return;
            }
        }
        super.setChecked(checked);
    }

}
