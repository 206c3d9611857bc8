package com.elnoren.mobile.fanya.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** The number picker of the flower dialog (the score a teacher adds), declared in its layout. */
public class NumberPickerEx extends NumberPicker {

    public NumberPickerEx(Context context) {
        super(context);
    }

    public NumberPickerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
