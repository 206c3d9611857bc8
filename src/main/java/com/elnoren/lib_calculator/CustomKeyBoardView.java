/*
 * A KeyboardView that only passes its constructors through; KeyBoardController gives it its keys
 * and its listener.
 */
package com.elnoren.lib_calculator;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The calculator keyboard drawn by the platform's KeyboardView from R.xml.lib_cal_keyboard.
 */
public class CustomKeyBoardView extends KeyboardView {

    public CustomKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
